/*
 * Holds the action half of a strategy as parsed from JSON (aggregator order, channel levels,
 * per-aggregator polling counts and timeouts, poll interval and placement IDs) and turns the
 * polling fields into a map keyed by aggregator name. polling_counts and timeouts are lists read
 * by position against preferred_aggregator, so their order must follow it. The map built by
 * getPollingStrategy uses the same keys as AdStrategyEngine's default map and always contains max,
 * topon and admob.
 */
package com.qq.tools.strategy;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StrategyContent {
    @SerializedName("preferred_aggregator")
    private List<String> preferredAggregator;
    @SerializedName("ad_channels_level")
    private List<Integer> adChannelsLevel;
    /**
     * The i-th count applies to the i-th preferred_aggregator entry; positions past the end of
     * this list fall back to getDefaultPollingCount, and timeouts work the same way with
     * getDefaultTimeout.
     */
    @SerializedName("polling_counts")
    private List<Integer> pollingCounts;
    @SerializedName("timeouts")
    private List<Integer> timeouts;
    /**
     * Stays 5 when the JSON omits the key.
     */
    @SerializedName("polling_interval")
    private int pollingInterval = 5; 
    /**
     * Looked up by AdStrategyEngine.getPlacementId with a lowercased aggregator name as the key.
     */
    @SerializedName("placement_mapping")
    private Map<String, String> placementMapping; 

    public List<String> getPreferredAggregator() {
        return preferredAggregator;
    }

    public void setPreferredAggregator(List<String> preferredAggregator) {
        this.preferredAggregator = preferredAggregator;
    }

    public List<Integer> getAdChannelsLevel() {
        return adChannelsLevel;
    }

    public void setAdChannelsLevel(List<Integer> adChannelsLevel) {
        this.adChannelsLevel = adChannelsLevel;
    }

    public List<Integer> getTimeouts() {
        return timeouts;
    }

    public void setTimeouts(List<Integer> timeouts) {
        this.timeouts = timeouts;
    }

    public List<Integer> getPollingCounts() {
        return pollingCounts;
    }

    public void setPollingCounts(List<Integer> pollingCounts) {
        this.pollingCounts = pollingCounts;
    }

    public int getPollingInterval() {
        return pollingInterval;
    }

    public void setPollingInterval(int pollingInterval) {
        this.pollingInterval = pollingInterval;
    }
 
    public Map<String, String> getPlacementMapping() {
        return placementMapping;
    }

    @Override
    public String toString() {
        return "StrategyContent{" +
                "preferredAggregator=" + preferredAggregator +
                ", adChannelsLevel=" + adChannelsLevel +
                ", pollingCounts=" + pollingCounts +
                ", timeouts=" + timeouts +
                ", pollingInterval=" + pollingInterval +
                ", placementMapping=" + placementMapping +
                '}';
    }
    
    /**
     * 获取轮询策略配置
     * @return 轮询策略配置Map
     */
    public Map<String, Object> getPollingStrategy() {
        Map<String, Object> pollingStrategy = new HashMap<>();
        
        // 从独立字段构建轮询次数Map
        Map<String, Integer> pollingCountsMap = new HashMap<>();
        Map<String, Integer> timeoutsMap = new HashMap<>();
        
        List<String> aggregators = getPreferredAggregator();
        List<Integer> tempPollingCounts = getPollingCounts();
        List<Integer> tempTimeouts = getTimeouts();
        
        // Null lists are treated as empty so the loop and addMissingAggregators need no null
        // checks.
        if (aggregators == null) {
            aggregators = Collections.emptyList();
        }
        if (tempPollingCounts == null) {
            tempPollingCounts = Collections.emptyList();
        }
        if (tempTimeouts == null) {
            tempTimeouts = Collections.emptyList();
        }
        
        // Example: aggregators ["max", "admob"], polling_counts [5], timeouts [] give counts
        // max=5, admob=3 and timeout 60 for both; addMissingAggregators then adds topon with 3 and
        // 60.
        for (int i = 0; i < aggregators.size(); i++) {
            // Names are lowercased as map keys, so "MAX" and "max" in the list write the same key
            // and the later position wins.
            String aggregator = aggregators.get(i).toLowerCase(Locale.ROOT);
            
            // 获取轮询次数，如果配置了就使用配置值，否则使用默认值
            int pollingCount = i < tempPollingCounts.size() ? tempPollingCounts.get(i) : getDefaultPollingCount(aggregator);
            pollingCountsMap.put(aggregator, pollingCount);
            
            // 获取超时时间，如果配置了就使用配置值，否则使用默认值
            int timeout = i < tempTimeouts.size() ? tempTimeouts.get(i) : getDefaultTimeout(aggregator);
            timeoutsMap.put(aggregator, timeout);
        }
        
        // 补充其他未配置聚合平台的默认配置
        addMissingAggregators(pollingCountsMap, timeoutsMap, aggregators);
        
        pollingStrategy.put("polling_counts", pollingCountsMap);
        pollingStrategy.put("timeouts", timeoutsMap);
        pollingStrategy.put("polling_interval", getPollingInterval());
        
        return pollingStrategy;
    }
    
    /**
     * 获取默认轮询次数
     * @param aggregator 聚合平台
     * @return 默认轮询次数
     */
    private int getDefaultPollingCount(String aggregator) {
        // Any aggregator other than max, topon and admob gets a default count of 0.
        switch (aggregator.toLowerCase(Locale.ROOT)) {
            case "max":
                return 3;
            case "topon":
                return 3;
            case "admob":
                return 3;
            default:
                return 0;
        }
    }
    
    /**
     * 获取默认超时时间
     * @param aggregator 聚合平台
     * @return 默认超时时间
     */
    private int getDefaultTimeout(String aggregator) {
        // Every aggregator, known or not, defaults to a timeout of 60.
        switch (aggregator.toLowerCase(Locale.ROOT)) {
            case "max":
                return 60;
            case "topon":
                return 60;
            case "admob":
                return 60;
            default:
                return 60;
        }
    }
    
    /**
     * 补充缺失的聚合平台配置
     * @param pollingCountsMap 轮询次数Map
     * @param timeoutsMap 超时时间Map
     * @param aggregators 聚合平台列表
     */
    private void addMissingAggregators(Map<String, Integer> pollingCountsMap, Map<String, Integer> timeoutsMap, List<String> aggregators) {
        String[] allAggregators = {"max", "topon", "admob"};
        
        for (String aggregator : allAggregators) {
            // Each of the three known names is added only if still absent; the map check covers
            // list entries in other case, e.g. "MAX", which contains() on the raw list misses but
            // the loop already stored as "max".
            if (!aggregators.contains(aggregator) && !pollingCountsMap.containsKey(aggregator)) {
                // 缺失的平台设置为默认配置
                pollingCountsMap.put(aggregator, getDefaultPollingCount(aggregator));
                timeoutsMap.put(aggregator, getDefaultTimeout(aggregator));
            }
        }
    }
}
