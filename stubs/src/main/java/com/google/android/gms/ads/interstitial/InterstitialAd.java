package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;

import standin.AdNetworks;

/**
 * Stand-in for the Google Mobile Ads SDK (not the real SDK): an interstitial. A load is answered
 * on the main looper, filled at the "admob" eCPM or failed per standin.AdNetworks; a show reports
 * shown, impression, the paid event (eCPM / 1000), then dismissed, on the main looper.
 */
public class InterstitialAd {
    private final String adUnitId;
    private final double ecpm;
    private final ResponseInfo responseInfo;
    private FullScreenContentCallback fullScreenContentCallback;
    private OnPaidEventListener onPaidEventListener;

    private InterstitialAd(String adUnitId, double ecpm) {
        this.adUnitId = adUnitId;
        this.ecpm = ecpm;
        Bundle credentials = new Bundle();
        credentials.putString("pubid", adUnitId);
        // Every ad names the same source, with its ad unit as pubid; the real SDK names whichever
        // network filled it.
        this.responseInfo = new ResponseInfo(new AdapterResponseInfo("AdMob Network", credentials));
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, InterstitialAdLoadCallback loadCallback) {
        AdNetworks.log("InterstitialAd.load " + adUnitId);
        AdNetworks.post(() -> {
            if (AdNetworks.fails("admob", adUnitId)) {
                loadCallback.onAdFailedToLoad(new LoadAdError(3, "No fill."));
            } else {
                loadCallback.onAdLoaded(new InterstitialAd(adUnitId, AdNetworks.ecpm("admob")));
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
     * Each call replays the whole show without user action, paid event included, while a real ad
     * shows only once.
     */
    public void show(Activity activity) {
        AdNetworks.log("InterstitialAd.show " + adUnitId);
        AdNetworks.post(() -> {
            if (fullScreenContentCallback != null) {
                fullScreenContentCallback.onAdShowedFullScreenContent();
                fullScreenContentCallback.onAdImpression();
            }
            if (onPaidEventListener != null) {
                onPaidEventListener.onPaidEvent(new AdValue(3, "USD", (long) (ecpm / 1000 * 1000000)));
            }
            if (fullScreenContentCallback != null) {
                fullScreenContentCallback.onAdDismissedFullScreenContent();
            }
        });
    }
}
