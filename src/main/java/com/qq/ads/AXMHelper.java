package com.qq.ads;

import com.qq.tools.Util_Loggers;

import org.json.JSONObject;

/**
 * Computes the AXM bid from the "axm_strategy" config:
 * <pre>
 * {"axm_strategy": {"enabled": true,
 *   "aggregation": {"max": {"reward": {"no_show_threshold": 2, "ecpm_increase_percent": 20}, "inter": {...}},
 *                   "topon": {...}},
 *   "reward": {...}, "inter": {...}}}
 * </pre>
 * A value missing under "aggregation" is taken from the ad type's top-level entry, then from the
 * built-in default (threshold 2, 20 percent).
 */
public class AXMHelper {
    private static final String KEY_THRESHOLD = "no_show_threshold";
    private static final String KEY_PERCENT = "ecpm_increase_percent";
    private static final int DEFAULT_NO_SHOW_THRESHOLD = 2;
    private static final int DEFAULT_ECPM_INCREASE_PERCENT = 20;

    private final JSONObject strategy;

    public AXMHelper(JSONObject config) {
        strategy = config != null ? config.optJSONObject("axm_strategy") : null;
        Util_Loggers.LogE("AXM: helper strategy " + strategy);
    }

    /**
     * Below the no-show threshold the bid is the channel eCPM. Once noShowCount reaches it, the
     * eCPM is raised by the percent: 2.0 with 20 percent gives 2.4.
     */
    public double getBidWithAggregation(String adType, String aggregation, int noShowCount, double channelEcpm) {
        if (strategy != null && !strategy.optBoolean("enabled", true)) {
            return channelEcpm;
        }
        double threshold = getValue(adType, aggregation, KEY_THRESHOLD, DEFAULT_NO_SHOW_THRESHOLD);
        double percent = getValue(adType, aggregation, KEY_PERCENT, DEFAULT_ECPM_INCREASE_PERCENT);
        Util_Loggers.LogE("AXM: " + aggregation + "/" + adType + " threshold:" + threshold + ", percent:" + percent);
        if (noShowCount >= threshold) {
            return channelEcpm * (1 + percent / 100.0);
        }
        return channelEcpm;
    }

    private double getValue(String adType, String aggregation, String key, double defaultValue) {
        if (strategy == null) {
            return defaultValue;
        }
        JSONObject typeDefault = strategy.optJSONObject(adType);
        double value = typeDefault != null ? typeDefault.optDouble(key, defaultValue) : defaultValue;
        JSONObject aggregations = strategy.optJSONObject("aggregation");
        JSONObject channel = aggregations != null ? aggregations.optJSONObject(aggregation) : null;
        JSONObject channelType = channel != null ? channel.optJSONObject(adType) : null;
        return channelType != null ? channelType.optDouble(key, value) : value;
    }
}
