package com.google.android.gms.ads.admanager;

import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;

import standin.AdNetworks;

/**
 * Stand-in for the Google Mobile Ads SDK (not the real SDK): an ad request; the network extras are
 * logged.
 */
public class AdManagerAdRequest extends AdRequest {

    public static class Builder {
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            AdNetworks.log("AdManagerAdRequest extras " + adapterClass.getSimpleName() + " " + networkExtras);
            return this;
        }

        public AdManagerAdRequest build() {
            return new AdManagerAdRequest();
        }
    }
}
