package com.qq.control.Interface;

import com.qq.tools.obtainconfig.configBean.LtvBean;

/**
 * What one show reports to the app: the ad is on screen, the user earned the reward, the ad
 * closed, or it could not be shown. An interstitial shown in place of a reward video reports
 * through the same listener.
 */
public interface RewardVideoStateListener {

    void onRewardShow(LtvBean bean);

    void onUserRewarded(LtvBean bean);

    void onRewardClose(LtvBean bean);

    void onRewardShowFailed(String error);
}
