package com.facebook;

import android.content.Context;

import standin.AdNetworks;

/**
 * Stand-in for the Facebook SDK: it only keeps the context it was initialized with and logs the
 * call under tag "StandIn".
 */
public class FacebookSdk {
    public static Context context;

    public static void sdkInitialize(Context applicationContext) {
        context = applicationContext;
        AdNetworks.log("FacebookSdk.sdkInitialize");
    }
}
