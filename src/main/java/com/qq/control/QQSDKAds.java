package com.qq.control;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.qq.control.Interface.InitAdsResult;
import com.qq.control.Interface.InitResult;
import com.qq.control.adsmanager.InitManager;
import com.qq.control.config.ABTest;
import com.qq.control.interstitial.IsManager;
import com.qq.control.reward.SingleRvManager;
import com.qq.tools.Util_Loggers;
import com.qq.tools.constant.CommonConstants;

import java.util.Map;

/**
 * The ads facade: takes the auto-load flags, starts the ad networks and, once the first one is
 * up, the reward and interstitial managers.
 */
public class QQSDKAds {

    private static QQSDKAds instance;
    private boolean isRvAutoLoaded = true;
    private boolean isInAutoLoaded = true;
    private boolean mInitAds = false;

    public static QQSDKAds instance() {
        if (instance == null) {
            instance = new QQSDKAds();
        }
        return instance;
    }

    public void setAdsDefaultLoaded(Map<String, Object> map) {
        isRvAutoLoaded = (Boolean) map.get("isRvAutoLoaded");
        isInAutoLoaded = (Boolean) map.get("isInAutoLoaded");
    }

    public void init(Activity activity) {
        init(activity, null);
    }

    /**
     * The first aggregator's success may arrive on any thread; the managers start and the result
     * is reported on the main looper.
     */
    public void init(Activity activity, InitAdsResult initAdsResult) {
        InitManager.getInstance().initAds(activity, new InitResult() {
            @Override
            public void initSuccess() {
                new Handler(Looper.getMainLooper()).post(() -> {
                    Util_Loggers.LogE("Ads initialized, starting reward and interstitial managers");
                    SingleRvManager.getInstance().setAdAutoLoaded(isRvAutoLoaded);
                    SingleRvManager.getInstance().init();
                    if (isRvAutoLoaded) {
                        SingleRvManager.getInstance().loadReward(activity, null);
                    }
                    IsManager.getInstance().init(activity, isInAutoLoaded);
                    if (initAdsResult != null) {
                        initAdsResult.initAdResult(true);
                    }
                });
            }
        });
    }

    public void setInitAds(boolean initAds) {
        mInitAds = initAds;
    }

    /**
     * The user's A/B group for the key, or dflt when the key has none.
     */
    public CommonConstants.ABNums getAdsAB(String abKey, CommonConstants.ABNums dflt) {
        CommonConstants.ABNums ab = ABTest.instance().getAB(abKey);
        return ab != CommonConstants.ABNums.noset ? ab : dflt;
    }
}
