package com.google.android.gms.ads;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import standin.AdNetworks;

/**
 * Stand-in for the Google Mobile Ads SDK (not the real SDK): a banner view. A load is answered on
 * the main looper: filled (loaded, impression, then a paid event at the "admob" eCPM) or failed
 * per standin.AdNetworks. A destroyed view reports nothing.
 */
public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private OnPaidEventListener onPaidEventListener;
    private ResponseInfo responseInfo;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener onPaidEventListener) {
        this.onPaidEventListener = onPaidEventListener;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    /**
     * Unlike the real SDK, the impression and paid event follow the load at once, on screen or
     * not; the request is ignored.
     */
    public void loadAd(AdRequest adRequest) {
        AdNetworks.log("AdView.loadAd " + adUnitId + " size " + adSize);
        AdNetworks.post(() -> {
            if (destroyed) {
                return;
            }
            if (AdNetworks.fails("admob", adUnitId)) {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(new LoadAdError(3, "No fill."));
                }
                return;
            }
            double ecpm = AdNetworks.ecpm("admob");
            Bundle credentials = new Bundle();
            credentials.putString("pubid", adUnitId);
            responseInfo = new ResponseInfo(new AdapterResponseInfo("AdMob Network", credentials));
            if (adListener != null) {
                adListener.onAdLoaded();
                adListener.onAdImpression();
            }
            if (onPaidEventListener != null) {
                // Precision type and currency are fixed here; the real SDK reports the values the
                // serving network gives.
                onPaidEventListener.onPaidEvent(new AdValue(3, "USD", (long) (ecpm / 1000 * 1000000)));
            }
        });
    }

    public void destroy() {
        AdNetworks.log("AdView.destroy " + adUnitId);
        destroyed = true;
    }
}
