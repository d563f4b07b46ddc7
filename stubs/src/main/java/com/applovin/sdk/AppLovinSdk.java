package com.applovin.sdk;

import android.content.Context;

import standin.AdNetworks;

/**
 * Stand-in for the AppLovin SDK (not the real SDK): one instance; init reports success on the main
 * looper.
 */
public class AppLovinSdk {
    private static AppLovinSdk instance;
    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    public static AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public void initialize(AppLovinSdkInitializationConfiguration initConfig, SdkInitializationListener listener) {
        AdNetworks.log("AppLovinSdk.initialize " + initConfig);
        // Unlike the real SDK, nothing is set up; the listener just gets an empty configuration.
        AdNetworks.post(() -> listener.onSdkInitialized(new AppLovinSdkConfiguration()));
    }
}
