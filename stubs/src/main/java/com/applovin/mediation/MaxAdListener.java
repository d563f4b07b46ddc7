// Stand-in for the AppLovin MAX SDK's MaxAdListener: the events of one full-screen ad, as the
// stand-in MaxInterstitialAd / MaxRewardedAd report them.
package com.applovin.mediation;

public interface MaxAdListener {
    void onAdLoaded(MaxAd ad);

    void onAdLoadFailed(String adUnitId, MaxError error);

    void onAdDisplayed(MaxAd ad);

    void onAdDisplayFailed(MaxAd ad, MaxError error);

    void onAdClicked(MaxAd ad);

    void onAdHidden(MaxAd ad);
}
