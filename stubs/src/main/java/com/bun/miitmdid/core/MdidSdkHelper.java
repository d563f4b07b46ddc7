package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;

import standin.AdNetworks;

/**
 * Stand-in for the MSA OAID SDK: it keeps the context and listener and answers on the main looper
 * with a supported OAID derived from the package name. Each call is logged under tag "StandIn".
 */
public class MdidSdkHelper {
    public static Context context;
    public static String oaid;

    public static int InitSdk(Context appContext, boolean isLogOn, IIdentifierListener listener) {
        context = appContext;
        oaid = "oaid-" + Integer.toHexString(appContext.getPackageName().hashCode());
        AdNetworks.log("MdidSdkHelper.InitSdk isLogOn=" + isLogOn);
        AdNetworks.post(() -> {
            AdNetworks.log("MdidSdkHelper OnSupport oaid=" + oaid);
            listener.OnSupport(true, () -> oaid);
        });
        return 0;
    }
}
