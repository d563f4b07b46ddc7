// Stand-in for the Google Mobile Ads SDK's RewardedAd. load() is answered on the main looper:
// filled with an ad at eCPM AdNetworks.ecpm("admob"), or failed when AdNetworks.fails("admob",
// adUnitId). show() reports the showing and the impression, the paid event (revenue =
// eCPM / 1000), the reward and the dismissal, on the main looper.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;

import standin.AdNetworks;

public class RewardedAd {
    private final String adUnitId;
    private final double ecpm = AdNetworks.ecpm("admob");
    private final ResponseInfo responseInfo;
    private FullScreenContentCallback fullScreenContentCallback;
    private OnPaidEventListener onPaidEventListener;

    private RewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
        Bundle credentials = new Bundle();
        credentials.putString("pubid", adUnitId);
        this.responseInfo = new ResponseInfo(new AdapterResponseInfo("AdMob Network", credentials));
    }

    /**
     * Context and adRequest are ignored; unlike the real SDK, no request leaves the device.
     */
    public static void load(Context context, String adUnitId, AdRequest adRequest, RewardedAdLoadCallback loadCallback) {
        AdNetworks.log("AdMob reward load " + adUnitId);
        AdNetworks.post(() -> {
            if (AdNetworks.fails("admob", adUnitId)) {
                loadCallback.onAdFailedToLoad(new LoadAdError(3, "No fill."));
            } else {
                loadCallback.onAdLoaded(new RewardedAd(adUnitId));
            }
        });
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback fullScreenContentCallback) {
        this.fullScreenContentCallback = fullScreenContentCallback;
    }

    public void setOnPaidEventListener(OnPaidEventListener onPaidEventListener) {
        this.onPaidEventListener = onPaidEventListener;
    }

    /**
     * The activity is ignored and the reward always granted, unlike the real SDK, which shows the
     * ad in that activity and rewards only a watched ad.
     */
    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        AdNetworks.log("AdMob reward show " + adUnitId);
        AdNetworks.post(() -> {
            if (fullScreenContentCallback != null) {
                fullScreenContentCallback.onAdShowedFullScreenContent();
                fullScreenContentCallback.onAdImpression();
            }
            if (onPaidEventListener != null) {
                // eCPM / 1000 USD per impression, in micros.
                onPaidEventListener.onPaidEvent(new AdValue(1, "USD", Math.round(ecpm * 1000)));
            }
            rewardListener.onUserEarnedReward(new RewardItem() {
            });
            if (fullScreenContentCallback != null) {
                fullScreenContentCallback.onAdDismissedFullScreenContent();
            }
        });
    }
}
