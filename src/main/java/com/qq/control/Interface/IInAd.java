package com.qq.control.Interface;

import android.app.Activity;

/**
 * One interstitial source: a per-network adapter, or TInterImpl over all of them.
 */
public interface IInAd {

    void setIsManagerListener(InterManagerListener listener);

    void setAdsFilterNetwork(String networkList);

    void setInterAdsGroup(String group, String type);

    void init(String interstitialId, boolean isAutoLoaded, int group);

    void loadIs(Activity act);

    boolean hasIs();

    void showIs(Activity act, String scenes);

    void destroy();

    void clearIn();

    double getEcpm();

    void setPollTimes(int times);
}
