package com.dk.attribution;

import android.app.Activity;
import android.content.Context;

import standin.AdNetworks;

/**
 * Stand-in for the DK attribution SDK (its real package is not known here): no server is reached.
 * It keeps the domain and listener, and on start hands the listener an id derived from the domain
 * and package name, with an organic channel, on the main looper. Each call is logged under tag
 * "StandIn".
 */
public class DkAttribution {
    public static String domain;
    private static Context context;
    private static DkAttributionListener listener;

    public static void init(Context appContext, String dkDomain, DkAttributionListener attributionListener) {
        context = appContext;
        domain = dkDomain;
        listener = attributionListener;
        AdNetworks.log("DkAttribution.init domain=" + dkDomain);
    }

    public static void start(Activity activity) {
        AdNetworks.log("DkAttribution.start");
        AdNetworks.post(() -> {
            if (listener == null) {
                return;
            }
            if (domain == null || domain.isEmpty()) {
                listener.onFailed("domain is empty");
                return;
            }
            listener.onSuccess("dk-" + Integer.toHexString((domain + "/" + context.getPackageName()).hashCode()), "organic");
        });
    }

    public interface DkAttributionListener {
        void onSuccess(String dkId, String channel);

        void onFailed(String msg);
    }
}
