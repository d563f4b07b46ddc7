package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import standin.AdNetworks;

/**
 * Stand-in for the Google Mobile Ads SDK (not the real SDK): init reports success on the main
 * looper; the mute setting is kept.
 */
public class MobileAds {
    private static boolean appMuted;

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        AdNetworks.log("MobileAds.initialize");
        AdNetworks.post(() -> listener.onInitializationComplete(new InitializationStatus() {
        }));
    }

    public static void setAppMuted(boolean muted) {
        AdNetworks.log("MobileAds.setAppMuted " + muted);
        appMuted = muted;
    }
}
