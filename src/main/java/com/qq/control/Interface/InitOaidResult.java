package com.qq.control.Interface;

/**
 * Told by QQSDKOaid once the OAID SDK has answered; QQSDKInit then replays the delayed
 * attribution and ads init.
 */
public interface InitOaidResult {
    void onOaIdSuccess();
}
