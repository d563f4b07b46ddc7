package com.qq.control.adsmanager;

import com.qq.control.QQSDKAnalytics;

/**
 * Reports the ad managers' events to analytics.
 */
public class AdsManager {

    private static final class Holder {
        private static final AdsManager INSTANCE = new AdsManager();
    }

    public static AdsManager instance() {
        return Holder.INSTANCE;
    }

    private AdsManager() {
    }

    /**
     * Logs an "ad" event, e.g. ("task", "trigger", true, [{"ad_type":"reward",...}]).
     */
    public void baseReport(String page, String action, boolean success, String jsonArray) {
        QQSDKAnalytics.instance().logTaskEventWithPage("ad", page, action, success, jsonArray);
    }
}
