/*
 * Contract of the app-facing reward video manager. QQSDKAds calls setAdAutoLoaded and init before
 * loadReward. The app checks ismRvLoadStates, then calls showRv with a state listener, and
 * getAdRvMaxECpm reports the best price.
 */
package com.qq.control.Interface;

import android.app.Activity;

/**
 * The reward video facade an app talks to (SingleRvManager).
 */
public interface IRvCommon {

    void setAdAutoLoaded(boolean flag);

    boolean ismAdAutoLoaded();

    void init();

    void loadReward(Activity activity, RewardAdLoadListener callback);

    void setRewardAdLoadListener(RewardAdLoadListener callback);

    int showRv(Activity activity, String adSlotPosition, RewardVideoStateListener callback);

    boolean ismRvLoadStates();

    double getAdRvMaxECpm();

    void setRewardPlatformCode(String type);

    void destroyRewardAdListeners();
}
