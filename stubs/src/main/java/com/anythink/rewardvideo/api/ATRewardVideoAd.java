// Stand-in for the AnyThink (TopOn) SDK's ATRewardVideoAd. It holds at most one ad. load() is
// answered on the main looper: filled with an ad at eCPM AdNetworks.ecpm("topon"), or failed when
// AdNetworks.fails("topon", placementId). show() of a loaded ad reports the start, the paid event
// (the ad's eCPM, so revenue = eCPM / 1000), the reward and the close, on the main looper.
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdRevenueListener;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.AdError;

import standin.AdNetworks;

public class ATRewardVideoAd {
    private final String placementId;
    private ATRewardVideoListener listener;
    private ATAdRevenueListener revenueListener;
    private ATAdInfo adInfo;

    public ATRewardVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    public void setAdRevenueListener(ATAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void load() {
        AdNetworks.log("TopOn reward load " + placementId);
        AdNetworks.post(() -> {
            if (AdNetworks.fails("topon", placementId)) {
                listener.onRewardedVideoAdFailed(new AdError("4001", "no fill"));
            } else {
                adInfo = new ATAdInfo(placementId, "StandIn", placementId, AdNetworks.ecpm("topon"), "RewardedVideo");
                listener.onRewardedVideoAdLoaded();
            }
        });
    }

    public ATAdStatusInfo checkAdStatus() {
        return new ATAdStatusInfo(adInfo);
    }

    public void show(Activity activity, String scenario) {
        AdNetworks.log("TopOn reward show " + placementId + " scenario " + scenario);
        ATAdInfo shown = adInfo;
        adInfo = null;
        if (shown == null) {
            return;
        }
        AdNetworks.post(() -> {
            listener.onRewardedVideoAdPlayStart(shown);
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(shown);
            }
            listener.onReward(shown);
            listener.onRewardedVideoAdClosed(shown);
        });
    }
}
