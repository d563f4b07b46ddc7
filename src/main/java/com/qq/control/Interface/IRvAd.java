/*
 * Contract for one reward video source. Its events go to the RvManagerListener, init and loadRv
 * fetch an ad, hasRv tells whether one is ready, and showRV plays it. The remaining methods expose
 * the source's price, group, timing and state.
 */
package com.qq.control.Interface;

import android.app.Activity;

/**
 * One reward video source: a per-network adapter, or TRewardImpl over all of them.
 */
public interface IRvAd {

    void setRvManagerListener(RvManagerListener listener);

    double ecpm();

    int group();

    boolean isOKState();

    void setPollTimes(int times);

    void setAdsGroup(int group);

    double getLoadTime();

    String countryCode();

    void setIsFlowAd(boolean bool);

    void init(String placementId, boolean autoLoad);

    void loadRv(Activity act);

    boolean hasRv();

    void showRV(Activity activity, String placementId);

    void clearRv();

    String getAdLoadId();

    void setRewardPlatformCode(String code);

    String clcWhoHigh();
}
