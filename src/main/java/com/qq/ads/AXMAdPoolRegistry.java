package com.qq.ads;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The eCPM of the ad last pooled per channel ("CHANNEL_MAX") and ad type ("reward"/"inter"), for
 * AXMManager's bid.
 */
public class AXMAdPoolRegistry {

    private static final Map<String, Double> channelEcpm = new ConcurrentHashMap<>();

    private AXMAdPoolRegistry() {
    }

    private static String key(String channel, String adType) {
        return channel + "_" + adType;
    }

    /**
     * Returns -1 when nothing is registered.
     */
    public static double getChannelEcpm(String channel, String adType) {
        Double ecpm = channelEcpm.get(key(channel, adType));
        return ecpm == null ? -1 : ecpm;
    }

    public static void updateChannelEcpm(String channel, String adType, double ecpm) {
        channelEcpm.put(key(channel, adType), ecpm);
    }

    /**
     * Called when an ad of the channel is shown. The entry goes only when it is that ad's eCPM, so
     * an ad pooled after it stays registered.
     */
    public static void clearChannel(String channel, String adType, double ecpm) {
        channelEcpm.remove(key(channel, adType), ecpm);
    }
}
