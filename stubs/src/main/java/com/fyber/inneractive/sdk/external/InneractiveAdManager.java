package com.fyber.inneractive.sdk.external;

import standin.AdNetworks;

/**
 * Stand-in for the Fyber / DT Exchange SDK (not the real SDK): keeps and logs the mute setting.
 */
public class InneractiveAdManager {
    private static boolean muteVideo;

    public static void setMuteVideo(boolean mute) {
        AdNetworks.log("InneractiveAdManager.setMuteVideo " + mute);
        muteVideo = mute;
    }
}
