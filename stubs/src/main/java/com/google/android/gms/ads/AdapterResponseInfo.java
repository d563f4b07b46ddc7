package com.google.android.gms.ads;

import android.os.Bundle;

/**
 * Stand-in for the Google Mobile Ads SDK (not the real SDK): the ad source that filled an ad and
 * its credentials.
 */
public class AdapterResponseInfo {
    private final String adSourceInstanceName;
    private final Bundle credentials;

    public AdapterResponseInfo(String adSourceInstanceName, Bundle credentials) {
        this.adSourceInstanceName = adSourceInstanceName;
        this.credentials = credentials;
    }

    public String getAdSourceInstanceName() {
        return adSourceInstanceName;
    }

    public Bundle getCredentials() {
        return credentials;
    }

    @Override
    public String toString() {
        return "AdapterResponseInfo{" + adSourceInstanceName + ", " + credentials + "}";
    }
}
