package com.qq.tools.strategy;

import com.google.gson.annotations.SerializedName;
import com.qq.tools.Util_Loggers;

import java.util.List;

/**
 * One entry of "ad_strategies": the ad types it serves, the device conditions, and the strategy.
 */
public class AdTypeStrategy {
    @SerializedName("ad_type")
    private List<String> adType;
    @SerializedName("conditions")
    private StrategyConditions conditions;
    @SerializedName("strategy")
    private StrategyContent strategy;

    public StrategyContent getStrategy() {
        return strategy;
    }

    /**
     * The ad type must be listed; an entry without conditions matches every device.
     */
    public boolean matchesAdType(String adType, StrategyConditions.DeviceInfo device) {
        if (this.adType == null || !this.adType.contains(adType)) {
            return false;
        }
        Util_Loggers.LogE("initAdapter====matchesAdType adType=" + adType
                + " cond=" + AdStrategyConfig.safeCond(conditions)
                + " device=" + AdStrategyEngine.safeDev(device));
        return conditions == null || conditions.match(device);
    }
}
