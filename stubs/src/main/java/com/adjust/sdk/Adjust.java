package com.adjust.sdk;

import standin.AdNetworks;

/**
 * Stand-in for the Adjust SDK: no server is reached. It keeps the config, derives an Adjust id from
 * the app token and package name, and hands an organic attribution to the config's listener on the
 * main looper. Each call is logged under tag "StandIn".
 */
public class Adjust {
    public static AdjustConfig config;

    public static void initSdk(AdjustConfig adjustConfig) {
        config = adjustConfig;
        AdNetworks.log("Adjust.initSdk appToken=" + adjustConfig.appToken + " environment=" + adjustConfig.environment);
        AdNetworks.post(() -> {
            if (adjustConfig.onAttributionChangedListener == null) {
                return;
            }
            AdjustAttribution attribution = new AdjustAttribution();
            attribution.adid = "adjust-" + Integer.toHexString((adjustConfig.appToken + "/" + adjustConfig.context.getPackageName()).hashCode());
            attribution.network = "Organic";
            AdNetworks.log("Adjust attribution adid=" + attribution.adid + " network=" + attribution.network);
            adjustConfig.onAttributionChangedListener.onAttributionChanged(attribution);
        });
    }
}
