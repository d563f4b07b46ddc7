package com.qq.control.Interface;

import com.qq.tools.obtainconfig.configBean.LtvBean;

/**
 * Load result of the reward video, as the app receives it.
 */
public interface RewardAdLoadListener {

    void onLoaded(LtvBean rewardAdInfo, int adCode);

    void onLoadFailed(String error, int adCode);
}
