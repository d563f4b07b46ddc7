package com.appsflyer;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import standin.AdNetworks;

/**
 * Stand-in for the AppsFlyer SDK: no server is reached. It keeps the dev key and listener, derives
 * an AppsFlyer id from the dev key and package name, and on start hands organic conversion data to
 * the listener on the main looper. Each call is logged under tag "StandIn".
 */
public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public String devKey;
    private String appsFlyerUID;
    private AppsFlyerConversionListener conversionListener;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        this.conversionListener = listener;
        this.appsFlyerUID = "af-" + Integer.toHexString((devKey + "/" + context.getPackageName()).hashCode());
        AdNetworks.log("AppsFlyerLib.init devKey=" + devKey);
        return this;
    }

    public void start(Context context) {
        AdNetworks.log("AppsFlyerLib.start");
        AdNetworks.post(() -> {
            if (conversionListener == null) {
                return;
            }
            if (devKey == null || devKey.isEmpty()) {
                conversionListener.onConversionDataFail("devKey is empty");
                return;
            }
            Map<String, Object> conversionData = new HashMap<>();
            conversionData.put("af_status", "Organic");
            conversionData.put("is_first_launch", true);
            AdNetworks.log("AppsFlyerLib conversion data " + conversionData);
            conversionListener.onConversionDataSuccess(conversionData);
        });
    }

    public String getAppsFlyerUID(Context context) {
        return appsFlyerUID;
    }
}
