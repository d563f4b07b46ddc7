package com.qq.control.adsmanager;

/**
 * What an ad manager reports about itself: its ad type ("reward", "inter", ...).
 */
public class AdParams {

    protected String AdType = "";

    protected void setAdType(String adType) {
        AdType = adType;
    }
}
