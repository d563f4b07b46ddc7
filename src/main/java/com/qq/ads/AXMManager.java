/*
 * Holds a process-wide AXM strategy JSON and turns it, together with a channel's cached-ad eCPM,
 * into a bid. setRemoteConfig stores the JSON, getPlacementConfig reads per-placement entries from
 * it, and getHelper builds one AXMHelper from it on first use. getBidIfEligibleAndClear first
 * checks that the channel has a cached ad. It then passes the ad type, the lowercase aggregation
 * name, the no-show count and the eCPM to that helper. The helper keeps the config it was built
 * with, so setRemoteConfig must run before the first getHelper call.
 */
package com.qq.ads;

import com.qq.ads.interstitialad.TInterImpl;
import com.qq.ads.rewardad.TRewardImpl;
import com.qq.tools.Util_Loggers;

import org.json.JSONObject;

public class AXMManager {
    private static final String TAG = "AXMManager";

    private static volatile AXMHelper helper;
    private static JSONObject remoteConfig;

    private AXMManager() {
    }

    public static void setRemoteConfig(JSONObject config) {
        remoteConfig = config;
        Util_Loggers.LogE("AXM: Remote config set" + remoteConfig);
    }

    /**
     * Looks up config["AXM"][placementId]. Returns null when no config is set, when the "AXM"
     * object is absent, or when the placement has no object entry.
     */
    public static JSONObject getPlacementConfig(String placementId) {
        JSONObject userStrategy = getRemoteConfig();
        if (userStrategy == null) {
            return null;
        }

        JSONObject axmStrategy = userStrategy.optJSONObject("AXM");
        if (axmStrategy == null) {
            return null;
        }
        return axmStrategy.optJSONObject(placementId);
    }

    public static AXMHelper getHelper() {
        if (helper == null) {
            helper = new AXMHelper(remoteConfig);
        }
        return helper;
    }

    public static JSONObject getRemoteConfig() {
        return remoteConfig;
    }


    public static double getBidIfEligibleAndClear(String adType, String placementId, String channel) {
        Util_Loggers.LogE("AXM: getBidIfEligibleAndClear called - adType:" + adType + ", placementId:"
                + placementId + ", channel:" + channel);

        AXMCounter.State state = AXMCounter.peekState(adType, placementId);
        Util_Loggers.LogE("AXM: State retrieved - noShowCount:" + (state != null ? state.noShowCount : "null") +
                ", lastEcpm:" + (state != null ? state.lastEcpm : "null"));

        // A negative eCPM from either source means no cached ad. An ad type other than reward or
        // inter on TopOn also yields -1.
        double channelEcpm = -1;
        boolean hasCached = false;

        switch (channel) {
            case "CHANNEL_MAX":
                channelEcpm = AXMAdPoolRegistry.getChannelEcpm(channel, adType);
                Util_Loggers.LogE("AXM: MAX channelEcpm:" + channelEcpm);
                hasCached = channelEcpm >= 0;
                break;
            case "CHANNEL_TOPON":
                if (adType.equals("reward")) {
                    channelEcpm = TRewardImpl.getToponECPM();
                } else if (adType.equals("inter")) {
                    channelEcpm = TInterImpl.getToponECPM();
                } else {
                    channelEcpm = -1;
                }
                Util_Loggers.LogE("AXM: TOPON channelEcpm:" + channelEcpm);
                hasCached = channelEcpm >= 0;
                break;
            default:
                Util_Loggers.LogE("AXM: Invalid channel:" + channel + ", returning -1");
                return -1;
        }

        Util_Loggers.LogE("AXM: hasCached:" + hasCached + ", channelEcpm:" + channelEcpm);

        if (!hasCached) {
            Util_Loggers.LogE("AXM: No cached ads found, returning -1");
            return -1;
        }

        // Example: with CHANNEL_TOPON, adType reward, eCPM 1.5 and no counter state, the helper is
        // called with (reward, topon, 0, 1.5).
        AXMHelper helper = getHelper();
        String aggregationName = extractAggregationName(channel);

        Util_Loggers.LogE("AXM: Calling helper.getBidWithAggregation with - adType:" + adType +
                ", aggregationName:" + aggregationName + ", noShowCount:" + (state != null ? state.noShowCount : 0) +
                ", channelEcpm:" + channelEcpm);

        double finalBid = helper.getBidWithAggregation(adType, aggregationName, state != null ? state.noShowCount : 0, channelEcpm);

        Util_Loggers.LogE("AXM: Final bid calculated:" + finalBid);
        return finalBid;
    }


    /**
     * Strips the CHANNEL_ prefix and lowercases, so CHANNEL_MAX becomes max. Other names are only
     * lowercased, and null gives an empty string.
     */
    private static String extractAggregationName(String channel) {
        if (channel == null) {
            return "";
        }
        if (channel.startsWith("CHANNEL_")) {
            return channel.substring("CHANNEL_".length()).toLowerCase();
        }
        return channel.toLowerCase();
    }
}
