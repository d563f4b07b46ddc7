/*
 * Holds the strategy list read from the ad_strategies JSON key and returns the first entry that
 * accepts a given ad type and device; AdStrategyEngine keeps one shared instance and queries it on
 * every lookup.
 */
package com.qq.tools.strategy;

import com.google.gson.annotations.SerializedName;
import com.qq.tools.Util_Loggers;

import java.util.ArrayList;
import java.util.List;

public class AdStrategyConfig {

    @SerializedName("ad_strategies")
    private List<AdTypeStrategy> adStrategies;

    public List<AdTypeStrategy> getAdStrategies() {
        // An unset list yields a fresh empty list, so additions made to that result are not kept
        // in the config.
        return adStrategies == null ? new ArrayList<>() : adStrategies;
    }

    /**
     * 安全的匹配策略查找
     */
    public AdTypeStrategy findMatchingStrategy(String adType,
                                                      StrategyConditions.DeviceInfo deviceInfo) {
        if (getAdStrategies() == null) return null;

        // List order sets priority: the first strategy whose matchesAdType returns true is
        // returned, and later ones are not tried.
        for (AdTypeStrategy strategy : getAdStrategies()) {
            try {
                if (strategy.matchesAdType(adType, deviceInfo)) {
                    return strategy;
                }
            } catch (Throwable e) {
                Util_Loggers.LogE("initAdapter====findMatchingStrategy strategy matching exception: " + e);
            }
        }
        return null;
    }

    public static String safeCond(StrategyConditions cond) {
        if (cond == null) return "null";
        return "{memory=" + cond.getMemory()
                + ", region=" + cond.getRegion()
                + ", channel=" + cond.getChannel()
                + ", app_version=" + cond.getAppVersion()
                + ", sdk_version=" + cond.getSdkVersion() + "}";
    }

    @Override
    public String toString() {
        return "AdStrategyConfig{" +
                "adStrategies=" + adStrategies +
                '}';
    }
}
