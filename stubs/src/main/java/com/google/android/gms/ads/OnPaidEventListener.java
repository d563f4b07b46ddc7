package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK (not the real SDK): told the value of each paid impression.
 */
public interface OnPaidEventListener {
    void onPaidEvent(AdValue adValue);
}
