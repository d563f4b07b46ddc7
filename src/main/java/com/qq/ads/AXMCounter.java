package com.qq.ads;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Per ad type and placement: how many load cycles have passed since the last show, and the eCPM
 * seen then. The reward and interstitial managers record it on every load and clear it on a show;
 * AXMManager reads it for the bid.
 */
public class AXMCounter {

    public static class State {
        public int noShowCount;
        public double lastEcpm;

        State(int noShowCount, double lastEcpm) {
            this.noShowCount = noShowCount;
            this.lastEcpm = lastEcpm;
        }
    }

    private static final Map<String, State> states = new ConcurrentHashMap<>();

    private AXMCounter() {
    }

    private static String key(String adType, String placementId) {
        return adType + "_" + placementId;
    }

    public static void recordLoadSuccessButNoShow(String adType, String placementId, double ecpm, int noShowCount) {
        states.put(key(adType, placementId), new State(noShowCount, ecpm));
    }

    /**
     * Returns the stored state without clearing it, or null when nothing was recorded.
     */
    public static State peekState(String adType, String placementId) {
        return states.get(key(adType, placementId));
    }

    public static State getAndClearState(String adType, String placementId) {
        return states.remove(key(adType, placementId));
    }
}
