package com.qq.control.Interface;

import com.qq.tools.obtainconfig.configBean.LtvBean;

/**
 * Banner events, as the app receives them.
 */
public interface BannerAdListener {

    void onClick();

    void onClose();

    void onFailed(String msg);

    void onImpression(LtvBean ltvBean);

    void onLoaded();

    void onAdUserLtv(LtvBean ltvBean);
}
