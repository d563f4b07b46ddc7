/*
 * Answers ad-loading questions for an ad type and device (aggregator request order, channel
 * levels, polling settings and placement IDs) by finding the first matching strategy in a shared
 * AdStrategyConfig and reading its StrategyContent. Every public query runs the match afresh, so
 * results follow whatever config setConfig last installed. When nothing matches, each query falls
 * back to built-in values: order max, topon, admob; channel levels 1, 2, 3; 3 polls and timeout 60
 * per aggregator with interval 5; or null for placement IDs.
 */
package com.qq.tools.strategy;

import com.qq.tools.Util_Loggers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 策略引擎：先匹配对应广告类型的策略，再匹配内部条件。
 */
public class AdStrategyEngine {

    /**
     * Static, so every engine instance reads the same config; it starts as an empty config, which
     * matches nothing until setConfig replaces it.
     */
    private static   AdStrategyConfig config = new AdStrategyConfig();

    public static AdStrategyConfig getConfig() {
        return config;
    }

    public static void setConfig(AdStrategyConfig config) {
        AdStrategyEngine.config = config;
    }

    private final Map<String, String> aggregatorMap = new HashMap<>();
    private final List<String> defaultOrder = Arrays.asList("max", "topon", "admob");
    private final List<Integer> defaultChannel = Arrays.asList(1, 2, 3);

    /**
     * 匹配当前广告类型 + 条件
     */
    public StrategyContent matchStrategy(String adType, StrategyConditions.DeviceInfo device) {
        AdTypeStrategy adTypeStrategy = config.findMatchingStrategy(adType, device);
        if (adTypeStrategy == null) return null;

        return adTypeStrategy.getStrategy();
    }

    public static String safeDev(StrategyConditions.DeviceInfo d) {
        if (d == null) return "null";
        return "{memGB=" + d.memoryGB
                + ", region=" + d.region
                + ", channel=" + d.channel
                + ", app=" + d.appVersion
                + ", sdk=" + d.sdkVersion + "}";
    }

    /**
     * 获取请求顺序，若无策略则返回默认顺序
     */
    public List<String> getRequestOrder(String adType, StrategyConditions.DeviceInfo device) {
        StrategyContent strategy = matchStrategy(adType, device);
        if (strategy == null || strategy.getPreferredAggregator() == null) {
            return new ArrayList<>(defaultOrder); // 返回可变副本
        }

        // Entries are trimmed and lowercased and null or empty ones dropped, so ["MAX", " TopOn "]
        // yields ["max", "topon"]; a configured but empty list yields an empty order rather than
        // the default.
        List<String> raw = strategy.getPreferredAggregator();
        List<String> order = new ArrayList<>();
        for (String key : raw) {
            if (key == null || key.isEmpty()) continue;
            order.add(key.trim().toLowerCase(Locale.ROOT)); // 统一小写
        }
        return order;
    }

    /**
     * 获取广告层级，若无策略则默认 [1,2,3]
     */
    public List<Integer> getAdChannelLevel(String adType, StrategyConditions.DeviceInfo device) {
        StrategyContent strategy = matchStrategy(adType, device);
        // An empty list counts as unset here, unlike preferred_aggregator in getRequestOrder.
        if (strategy == null || strategy.getAdChannelsLevel() == null || strategy.getAdChannelsLevel().isEmpty()) {
            return new ArrayList<>(defaultChannel); // 返回可变副本
        }
        // Returns the strategy's own list, so changes by the caller alter the loaded config;
        // getAllowedChannelLevels returns a copy instead.
        return strategy.getAdChannelsLevel();
    }

    /**
     * 获取允许的广告层级副本，若无策略则默认 [1,2,3]
     */
    public List<Integer> getAllowedChannelLevels(String adType, StrategyConditions.DeviceInfo device) {
        StrategyContent strategy = matchStrategy(adType, device);
        if (strategy == null || strategy.getAdChannelsLevel() == null || strategy.getAdChannelsLevel().isEmpty()) {
            return new ArrayList<>(defaultChannel);
        }
        return new ArrayList<>(strategy.getAdChannelsLevel());
    }

    /**
     * 是否至少匹配到一条策略
     */
    public boolean isMatch(String adType, StrategyConditions.DeviceInfo device) {
        StrategyContent strategy = matchStrategy(adType, device);
        // A strategy that matched but has no preferred_aggregator still counts as no match here.
        return strategy != null && strategy.getPreferredAggregator() != null;
    }

    /**
     * 获取最终匹配的 preferred_aggregator 列表
     */
    public String getMatchLabel(String adType, StrategyConditions.DeviceInfo device) {
        StrategyContent strategy = matchStrategy(adType, device);
        if (strategy == null || strategy.getPreferredAggregator() == null) return "all";
        // Joins the names as configured, without the trimming and lowercasing getRequestOrder
        // applies, e.g. "MAX,admob".
        return String.join(",", strategy.getPreferredAggregator());
    }

    /**
     * 获取指定adType对应的轮询策略配置
     * @param adType 广告类型
     * @param device 设备信息
     * @return 轮询策略配置，如果没有匹配的策略则返回默认配置
     */
    public Map<String, Object> getPollingStrategy(String adType, StrategyConditions.DeviceInfo device) {
        AdTypeStrategy adTypeStrategy = config.findMatchingStrategy(adType, device);
        if (adTypeStrategy != null && adTypeStrategy.getStrategy() != null) {
            // The map is rebuilt from the StrategyContent on every call, with per-aggregator
            // defaults for anything the strategy leaves out.
            return adTypeStrategy.getStrategy().getPollingStrategy();
        }
        
        // 如果没有匹配的策略，返回默认配置
        return getDefaultPollingStrategy();
    }

    /**
     * Builds a new map each call with the same layout as StrategyContent.getPollingStrategy:
     * polling_counts and timeouts map aggregator name to Integer, and polling_interval holds an
     * Integer.
     */
    private Map<String, Object> getDefaultPollingStrategy() {
        Map<String, Object> defaultStrategy = new HashMap<>();
        
        Map<String, Integer> pollingCounts = new HashMap<>();
        pollingCounts.put("max", 3);
        pollingCounts.put("topon", 3);
        pollingCounts.put("admob", 3);
        
        Map<String, Integer> timeouts = new HashMap<>();
        timeouts.put("max", 60);
        timeouts.put("topon", 60);
        timeouts.put("admob", 60);
        
        defaultStrategy.put("polling_counts", pollingCounts);
        defaultStrategy.put("timeouts", timeouts);
        defaultStrategy.put("polling_interval", 5); // 默认轮询间隔
        
        return defaultStrategy;
    }

    /**
     * 获取指定adType对应的代码位配置
     * @param adType 广告类型
     * @param aggregator 聚合平台
     * @param device 设备信息
     * @return 代码位ID，如果没有匹配的策略则返回null
     */
    public String getPlacementId(String adType, String aggregator, StrategyConditions.DeviceInfo device) {
        // A null result from any step below tells the caller to use its own default placement, as
        // the log messages state.
        StrategyContent strategy = matchStrategy(adType, device);
        if (strategy == null) {
            Util_Loggers.LogE("placementStrategy 未命中策略, 使用默认代码位");
            return null;
        }
        Map<String, String> placementMapping = strategy.getPlacementMapping();
        if (placementMapping == null||placementMapping.isEmpty()) {
            Util_Loggers.LogE("placementStrategy mapping为空, 使用默认代码位");
            return null;
        }
        // The aggregator is lowercased before lookup, so placement_mapping keys must be lowercase
        // to be found; "AdMob" looks up "admob".
        String placementId =placementMapping.get(aggregator.toLowerCase(Locale.ROOT));
        if (placementId == null||placementId.isEmpty()) {
            Util_Loggers.LogE("placementStrategy 未配置聚合代码位=" + aggregator + " 使用默认代码位");
            return null;
        }
        Util_Loggers.LogE("placementStrategy 使用策略代码位 aggregator=" + aggregator + " placement=" + placementId);
        return placementId;
        
    }
}
