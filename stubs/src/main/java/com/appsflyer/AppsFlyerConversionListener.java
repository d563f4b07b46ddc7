package com.appsflyer;

import java.util.Map;

/**
 * Stand-in for AppsFlyer's conversion listener: the conversion data handed back after start.
 */
public interface AppsFlyerConversionListener {
    void onConversionDataSuccess(Map<String, Object> conversionData);

    void onConversionDataFail(String msg);
}
