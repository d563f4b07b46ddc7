// Stand-in for the AppLovin MAX SDK's MaxAd: one loaded ad. getRevenue() is the revenue of one
// impression in USD, i.e. the eCPM the stand-in filled with / 1000.
package com.applovin.mediation;

public class MaxAd {
    private final String adUnitId;
    private final String networkName;
    private final String networkPlacement;
    private final double revenue;

    public MaxAd(String adUnitId, String networkName, String networkPlacement, double revenue) {
        this.adUnitId = adUnitId;
        this.networkName = networkName;
        this.networkPlacement = networkPlacement;
        this.revenue = revenue;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getNetworkName() {
        return networkName;
    }

    public String getNetworkPlacement() {
        return networkPlacement;
    }

    public double getRevenue() {
        return revenue;
    }
}
