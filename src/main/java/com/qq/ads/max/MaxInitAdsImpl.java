/*
 * Starts the AppLovin MAX SDK with the app key of the entry returned by
 * InitAdsImpl.getMaxAdlistAdlist(), with "max" as the mediation provider. Once the SDK reports it
 * is initialized, it tells the InitResult given to setInitResult. The appKey argument of initAds
 * is not read. The callback reads mInitResult only when it fires, so a result set after initAds
 * but before that moment still gets the call. If no result is set, success is only logged.
 */
package com.qq.ads.max;

import android.app.Activity;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.qq.ads.InitAdsImpl;
import com.qq.control.Interface.IInitAd;
import com.qq.control.Interface.InitResult;
import com.qq.tools.Util_Loggers;

import java.util.Map;

/**
 * Initializes AppLovin MAX with the SDK key of the configured max entry.
 */
public class MaxInitAdsImpl implements IInitAd {

    private InitResult mInitResult;

    @Override
    public void initAds(Activity activity, String appKey) {
        String sdkKey = InitAdsImpl.getMaxAdlistAdlist().getAppKey();
        AppLovinSdkInitializationConfiguration initConfig = AppLovinSdkInitializationConfiguration.builder(sdkKey, activity)
                .setMediationProvider("max")
                .build();
        AppLovinSdk.getInstance(activity).initialize(initConfig, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(AppLovinSdkConfiguration configuration) {
                Util_Loggers.LogE("Max aggregation initialized successfully");
                if (mInitResult != null) {
                    mInitResult.initSuccess();
                }
            }
        });
    }

    @Override
    public void setInitResult(InitResult initResult) {
        this.mInitResult = initResult;
    }

    @Override
    public void setADNAppId(Map<String, String> adnIds) {

    }
}
