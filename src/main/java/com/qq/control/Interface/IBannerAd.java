/*
 * Contract for one banner source: it takes a BannerAdListener, loads a banner into a container at
 * a position, and hides it.
 */
package com.qq.control.Interface;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * One banner source.
 */
public interface IBannerAd {

    void setBannerListener(BannerAdListener listener);

    void loadBanner(Activity activity, String bannerId, ViewGroup container, String position, String color);

    void hideBanner();
}
