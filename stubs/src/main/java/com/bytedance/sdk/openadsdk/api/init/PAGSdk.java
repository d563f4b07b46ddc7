package com.bytedance.sdk.openadsdk.api.init;

import org.json.JSONObject;

import standin.AdNetworks;

/**
 * Stand-in for the Pangle SDK (not the real SDK): keeps and logs the last ad revenue reported.
 */
public class PAGSdk {
    private static JSONObject lastAdRevenue;

    public static void setAdRevenue(JSONObject adRevenue) {
        AdNetworks.log("PAGSdk.setAdRevenue " + adRevenue);
        lastAdRevenue = adRevenue;
    }
}
