// Stand-in for the AppLovin MAX SDK's MaxAdRevenueListener: the paid event of a shown ad
// (MaxAd.getRevenue() is its revenue).
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
