package com.qq.ads.admob;

import android.text.TextUtils;

import com.qq.tools.Util_Loggers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Estimates the eCPM of a loaded AdMob ad, which reports its value only when it is paid. It keeps
 * the eCPMs of paid events per ad source (ad unit + source instance) and per ad unit, and falls
 * back to a per-country default.
 */
public class EcpmTracker {
    // Only the most recent values count towards an average.
    private static final int MAX_HISTORY = 10;
    // An ad source's history average is used once it holds this many values; before that its
    // last value is used.
    private static final int MIN_HISTORY = 3;
    private static final double DEFAULT_INTER_ECPM = 0.3;
    private static final double DEFAULT_REWARD_ECPM = 0.5;

    // Conservative estimates (USD) so that any reported eCPM soon replaces them.
    private static final Map<String, Double> INTER_COUNTRY_ECPM = new HashMap<>();
    private static final Map<String, Double> REWARD_COUNTRY_ECPM = new HashMap<>();

    static {
        INTER_COUNTRY_ECPM.put("US", 1.5);
        INTER_COUNTRY_ECPM.put("JP", 1.2);
        INTER_COUNTRY_ECPM.put("KR", 1.0);
        INTER_COUNTRY_ECPM.put("GB", 1.0);
        INTER_COUNTRY_ECPM.put("AU", 1.0);
        INTER_COUNTRY_ECPM.put("CA", 1.0);
        INTER_COUNTRY_ECPM.put("DE", 0.8);
        INTER_COUNTRY_ECPM.put("FR", 0.6);
        INTER_COUNTRY_ECPM.put("TW", 0.6);
        REWARD_COUNTRY_ECPM.put("US", 2.2);
        REWARD_COUNTRY_ECPM.put("JP", 1.8);
        REWARD_COUNTRY_ECPM.put("KR", 1.5);
        REWARD_COUNTRY_ECPM.put("GB", 1.5);
        REWARD_COUNTRY_ECPM.put("AU", 1.5);
        REWARD_COUNTRY_ECPM.put("CA", 1.5);
        REWARD_COUNTRY_ECPM.put("DE", 1.2);
        REWARD_COUNTRY_ECPM.put("FR", 0.9);
        REWARD_COUNTRY_ECPM.put("TW", 0.9);
    }

    private static final class Holder {
        private static final EcpmTracker INSTANCE = new EcpmTracker();
    }

    public static EcpmTracker getInstance() {
        return Holder.INSTANCE;
    }

    // ad source key -> recent eCPMs, ad unit id -> recent eCPMs
    private final Map<String, List<Double>> adSourceHistory = new HashMap<>();
    private final Map<String, List<Double>> placementHistory = new HashMap<>();

    private EcpmTracker() {
    }

    public static String generateAdSourceKey(String adUnitId, String adSourceId) {
        return adUnitId + "_" + adSourceId;
    }

    /**
     * Records the eCPM of a paid event.
     */
    public synchronized void recordEcpm(String adUnitId, String adSourceId, double ecpm) {
        if (!(ecpm > 0)) {
            return;
        }
        add(adSourceHistory, generateAdSourceKey(adUnitId, adSourceId), ecpm);
        add(placementHistory, adUnitId, ecpm);
    }

    /**
     * Average of the ad source's recent eCPMs, or 0 while it holds fewer than MIN_HISTORY.
     */
    public synchronized double getHistoryAverageEcpm(String adSourceKey) {
        List<Double> history = adSourceHistory.get(adSourceKey);
        if (history == null || history.size() < MIN_HISTORY) {
            return 0;
        }
        return average(history);
    }

    /**
     * The ad source's last recorded eCPM, or 0.
     */
    public synchronized double getAdSourceEcpm(String adUnitId, String adSourceId) {
        List<Double> history = adSourceHistory.get(generateAdSourceKey(adUnitId, adSourceId));
        if (history == null || history.isEmpty()) {
            return 0;
        }
        return history.get(history.size() - 1);
    }

    /**
     * There is no eCPM server to ask; the estimate goes on with the local values.
     */
    public void requestServerEcpm(String country) {
        Util_Loggers.LogE("EcpmTracker: no eCPM server, country " + country);
    }

    /**
     * Average of the recent eCPMs of every source of the ad unit, or 0.
     */
    public synchronized double getPlacementAverageEcpm(String adUnitId) {
        List<Double> history = placementHistory.get(adUnitId);
        if (history == null || history.isEmpty()) {
            return 0;
        }
        return average(history);
    }

    public double getDefaultEcpmByCountry(String country, String adType) {
        boolean reward = "reward".equals(adType);
        Map<String, Double> table = reward ? REWARD_COUNTRY_ECPM : INTER_COUNTRY_ECPM;
        Double ecpm = TextUtils.isEmpty(country) ? null : table.get(country.toUpperCase(Locale.ROOT));
        if (ecpm != null) {
            return ecpm;
        }
        return reward ? DEFAULT_REWARD_ECPM : DEFAULT_INTER_ECPM;
    }

    private static void add(Map<String, List<Double>> map, String key, double ecpm) {
        List<Double> history = map.get(key);
        if (history == null) {
            history = new ArrayList<>();
            map.put(key, history);
        }
        history.add(ecpm);
        if (history.size() > MAX_HISTORY) {
            history.remove(0);
        }
    }

    private static double average(List<Double> values) {
        double sum = 0;
        for (double value : values) {
            sum += value;
        }
        return sum / values.size();
    }
}
