/*
 * Callbacks raised by one reward video source: request, load or load failure, show or play
 * failure, reward, click, close, and an LTV report. Every callback carries an LtvBean, and all but
 * onAdUserLtv name the view group. The success callbacks add the current network and a state int.
 * The failures add an error id, message, aggregator and a ks int.
 */
package com.qq.control.Interface;

import com.qq.tools.obtainconfig.configBean.LtvBean;

/**
 * Events of one reward video source (IRvAd).
 */
public interface RvManagerListener {

    void onRewardVideoRequest(String viewGroupName, LtvBean bean, int mode);

    void onRewardVideoLoaded(String viewGroupName, LtvBean bean, String currentNetwork, int state);

    void onUserRewarded(String viewGroupName, LtvBean bean, String currentNetwork, int state);

    void onRewardVideoLoadedFailed(String viewGroupName, LtvBean bean, int errorId, String msg, String aggregator, int ks);

    void onRewardVideoShow(String viewGroupName, LtvBean bean, String currentNetwork, int state);

    void onRewardVideoPlayFailed(String viewGroupName, LtvBean bean, int errorId, String msg, String aggregator, int ks);

    void onRewardVideoClick(String viewGroupName, LtvBean bean, String currentNetwork, int state);

    void onRewardVideoClose(String viewGroupName, LtvBean bean, String currentNetwork, int state);

    void onAdUserLtv(LtvBean bean, int state);
}
