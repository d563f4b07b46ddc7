package com.qq.control.adsmanager;

import android.app.Activity;

import com.qq.ads.AllInitAdsImpl;
import com.qq.ads.InitAdsImpl;
import com.qq.control.Interface.IInitAd;
import com.qq.control.Interface.InitResult;
import com.qq.tools.Util_Loggers;

import java.util.HashMap;
import java.util.Map;

/**
 * Owns the IInitAd in use (AllInitAdsImpl) and hands it the init and the network keys.
 */
public class InitManager {

    private static InitManager instance;
    private IInitAd iInitAd;

    public static InitManager getInstance() {
        if (instance == null) {
            instance = new InitManager();
        }
        return instance;
    }

    /**
     * Fills the per-aggregator ads entries, then creates AllInitAdsImpl and calls setInitResult
     * before initAds, as AllInitAdsImpl requires.
     */
    public void initAds(Activity activity, InitResult initResult) {
        InitAdsImpl.initAdsList();
        AllInitAdsImpl.instance = new AllInitAdsImpl();
        iInitAd = AllInitAdsImpl.instance;
        iInitAd.setInitResult(initResult);
        iInitAd.initAds(activity, "");
    }

    public void setADNAppId(String adNetworkName, String keyId, String keyKey, String keySecret) {
        if (iInitAd == null) {
            Util_Loggers.LogE("Please initialize ads first!!!");
            return;
        }
        Map<String, String> adnIds = new HashMap<>();
        adnIds.put("adNetworkName", adNetworkName);
        adnIds.put("keyId", keyId);
        adnIds.put("keyKey", keyKey);
        adnIds.put("keySecret", keySecret);
        iInitAd.setADNAppId(adnIds);
    }
}
