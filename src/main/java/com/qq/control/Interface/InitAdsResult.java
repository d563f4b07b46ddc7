package com.qq.control.Interface;

/**
 * Result of QQSDKInit.initAds, as the app receives it.
 */
public interface InitAdsResult {
    void initAdResult(boolean success);
}
