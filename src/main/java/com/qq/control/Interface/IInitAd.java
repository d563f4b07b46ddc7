package com.qq.control.Interface;

import android.app.Activity;

import java.util.Map;

/**
 * One aggregator SDK initializer. setInitResult runs before initAds.
 */
public interface IInitAd {

    void initAds(Activity activity, String appKey);

    void setInitResult(InitResult initResult);

    void setADNAppId(Map<String, String> adnIds);
}
