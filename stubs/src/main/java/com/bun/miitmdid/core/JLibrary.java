package com.bun.miitmdid.core;

import android.content.Context;

import standin.AdNetworks;

/**
 * Stand-in for the MSA OAID SDK's library loader: it only keeps the context and logs the call
 * under tag "StandIn".
 */
public class JLibrary {
    public static Context context;

    public static void InitEntry(Context appContext) {
        context = appContext;
        AdNetworks.log("JLibrary.InitEntry");
    }
}
