package com.cocos.lib;

import standin.AdNetworks;

/**
 * Stand-in for the Cocos helper: there is no game thread, so the runnable runs at once. The call
 * is logged under tag "StandIn".
 */
public class CocosHelper {
    public static void runOnGameThread(Runnable runnable) {
        AdNetworks.log("CocosHelper.runOnGameThread");
        runnable.run();
    }
}
