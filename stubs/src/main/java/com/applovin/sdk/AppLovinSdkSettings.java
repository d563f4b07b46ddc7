package com.applovin.sdk;

import standin.AdNetworks;

/**
 * Stand-in for the AppLovin SDK (not the real SDK): the settings; the mute flag is kept.
 */
public class AppLovinSdkSettings {
    private boolean muted;

    public void setMuted(boolean muted) {
        AdNetworks.log("AppLovinSdkSettings.setMuted " + muted);
        this.muted = muted;
    }
}
