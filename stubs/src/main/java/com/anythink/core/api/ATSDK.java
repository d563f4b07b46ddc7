package com.anythink.core.api;

import android.content.Context;

import standin.AdNetworks;

/**
 * Stand-in for the AnyThink (TopOn) SDK (not the real SDK): init keeps the app id and key and logs
 * them.
 */
public class ATSDK {
    private static String appId;
    private static String appKey;

    public static void init(Context context, String appId, String appKey) {
        AdNetworks.log("ATSDK.init appId " + appId + " appKey " + appKey);
        ATSDK.appId = appId;
        ATSDK.appKey = appKey;
    }
}
