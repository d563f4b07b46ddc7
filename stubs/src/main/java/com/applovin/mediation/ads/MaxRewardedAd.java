// Stand-in for the AppLovin MAX SDK's MaxRewardedAd. Each getInstance call gives its own ad object,
// which holds at most one ad. loadAd() is answered on the main looper: filled with an ad at eCPM
// AdNetworks.ecpm("max") (revenue = eCPM / 1000), or failed when AdNetworks.fails("max", adUnitId).
// showAd() of a loaded ad reports the display, the paid event, the reward and the hide, on the
// main looper.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import standin.AdNetworks;

public class MaxRewardedAd {
    private final String adUnitId;
    private MaxRewardedAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd ad;

    private MaxRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        return new MaxRewardedAd(adUnitId);
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd() {
        AdNetworks.log("MAX reward load " + adUnitId);
        AdNetworks.post(() -> {
            if (AdNetworks.fails("max", adUnitId)) {
                listener.onAdLoadFailed(adUnitId, new MaxError(204, "No Fill"));
            } else {
                ad = new MaxAd(adUnitId, "StandIn", adUnitId, AdNetworks.ecpm("max") / 1000);
                listener.onAdLoaded(ad);
            }
        });
    }

    public boolean isReady() {
        return ad != null;
    }

    public void showAd(String placement) {
        AdNetworks.log("MAX reward show " + adUnitId + " placement " + placement);
        MaxAd shown = ad;
        ad = null;
        if (shown == null) {
            return;
        }
        AdNetworks.post(() -> {
            listener.onAdDisplayed(shown);
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(shown);
            }
            listener.onUserRewarded(shown, new MaxReward() {
            });
            listener.onAdHidden(shown);
        });
    }

    public void destroy() {
        ad = null;
    }
}
