package com.anythink.core.api;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the AnyThink (TopOn) SDK (not the real SDK): the info of a filled ad, as the TopOn
 * stand-ins fill it. Currency "USD", country "US", precision "exact", publisher revenue eCPM / 1000
 * and an empty ext-info map.
 */
public class ATAdInfo {
    private final String placementId;
    private final String networkName;
    private final String networkPlacementId;
    private final double ecpm;
    private final String format;
    private final Map<String, Object> extInfoMap = new HashMap<>();

    public ATAdInfo(String placementId, String networkName, String networkPlacementId, double ecpm, String format) {
        this.placementId = placementId;
        this.networkName = networkName;
        this.networkPlacementId = networkPlacementId;
        this.ecpm = ecpm;
        this.format = format;
    }

    public String getNetworkName() {
        return networkName;
    }

    public String getNetworkPlacementId() {
        return networkPlacementId;
    }

    public Map<String, Object> getExtInfoMap() {
        return extInfoMap;
    }

    public String getPlacementId() {
        return placementId;
    }

    public double getEcpm() {
        return ecpm;
    }

    public int getABTestId() {
        return 0;
    }

    public String getCurrency() {
        return "USD";
    }

    public String getCountry() {
        return "US";
    }

    public String getFormat() {
        return format;
    }

    public String getEcpmPrecision() {
        return "exact";
    }

    public Double getPublisherRevenue() {
        return ecpm / 1000;
    }
}
