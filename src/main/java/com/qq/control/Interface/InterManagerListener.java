/*
 * Callbacks raised by one interstitial source over an ad's life: request, load or load failure,
 * show or play failure, click, close, and an LTV report. The failure callbacks also carry an error
 * code, message, ad unit id and scenes.
 */
package com.qq.control.Interface;

import com.qq.tools.obtainconfig.configBean.LtvBean;

/**
 * Events of one interstitial source (IInAd).
 */
public interface InterManagerListener {

    void onInterstitialRequest(String id, LtvBean bean);

    void onInterstitialLoaded(LtvBean bean, String id);

    void onInterstitialLoadedFailed(LtvBean bean, int code, String msg, String adUnitId, String scenes);

    void onInterstitialShow(LtvBean bean, String scenes);

    void onInterstitialPlayFailed(LtvBean bean, int code, String msg, String adUnitId, String scenes);

    void onInterstitialClick(LtvBean bean, String scenes);

    void onInterstitialClose(LtvBean bean, String scenes);

    void onAdUserLtv(LtvBean bean);
}
