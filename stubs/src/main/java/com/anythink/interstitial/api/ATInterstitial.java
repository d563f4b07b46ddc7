// Stand-in for the AnyThink (TopOn) SDK's ATInterstitial. It holds at most one ad. load() is
// answered on the main looper: filled with an ad at eCPM AdNetworks.ecpm("topon"), or failed when
// AdNetworks.fails("topon", placementId). show() of a loaded ad reports the impression, the paid
// event (the ad's eCPM, so revenue = eCPM / 1000) and the close, on the main looper.
package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdRevenueListener;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.AdError;

import standin.AdNetworks;

public class ATInterstitial {
    private final String placementId;
    private ATInterstitialListener listener;
    private ATAdRevenueListener revenueListener;
    private ATAdInfo adInfo;

    public ATInterstitial(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATInterstitialListener listener) {
        this.listener = listener;
    }

    public void setAdRevenueListener(ATAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void load() {
        AdNetworks.log("TopOn interstitial load " + placementId);
        AdNetworks.post(() -> {
            if (AdNetworks.fails("topon", placementId)) {
                listener.onInterstitialAdLoadFail(new AdError("4001", "no fill"));
            } else {
                adInfo = new ATAdInfo(placementId, "StandIn", placementId, AdNetworks.ecpm("topon"), "Interstitial");
                listener.onInterstitialAdLoaded();
            }
        });
    }

    public ATAdStatusInfo checkAdStatus() {
        return new ATAdStatusInfo(adInfo);
    }

    public void show(Activity activity, String scenario) {
        AdNetworks.log("TopOn interstitial show " + placementId + " scenario " + scenario);
        ATAdInfo shown = adInfo;
        adInfo = null;
        if (shown == null) {
            return;
        }
        AdNetworks.post(() -> {
            listener.onInterstitialAdShow(shown);
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(shown);
            }
            listener.onInterstitialAdClose(shown);
        });
    }
}
