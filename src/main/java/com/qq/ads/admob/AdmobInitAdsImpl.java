package com.qq.ads.admob;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.api.init.PAGSdk;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.qq.ads.topon.ToponInitAdsImpl;
import com.qq.control.Interface.IInitAd;
import com.qq.control.Interface.InitResult;
import com.qq.tools.ToolsUtil;
import com.qq.tools.Util_Loggers;
import com.qq.tools.obtainconfig.configBean.ConfigurationList;
import com.qq.tools.obtainconfig.configBean.LtvBean;

import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Initializes the Google Mobile Ads SDK. The instance AllInitAdsImpl creates becomes the shared
 * one, so instance().isInitialized() tells the AdMob ad classes that this init is done.
 */
public class AdmobInitAdsImpl implements IInitAd {

    private static AdmobInitAdsImpl instance;
    private InitResult mInitResult;
    private boolean isInitialized = false;
    public AdRevenueListener mAdRevenueListener;

    public interface AdRevenueListener {
        void onAdRevenue(AdValue adValue);
    }

    /**
     * Lazily creates the shared instance on first call.
     */
    public static AdmobInitAdsImpl instance() {
        if (instance == null) {
            instance = new AdmobInitAdsImpl();
        }
        return instance;
    }

    public AdmobInitAdsImpl() {
        instance = this;
    }

    public void setAdRevenueListener(AdRevenueListener listener) {
        this.mAdRevenueListener = listener;
    }

    public AdRevenueListener getAdRevenueListener() {
        return this.mAdRevenueListener;
    }

    public boolean isInitialized() {
        return isInitialized;
    }

    @Override
    public void initAds(Activity activity, String appKey) {
        MobileAds.initialize(activity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Util_Loggers.LogE("Admob aggregation initialized successfully");
                isInitialized = true;
                if (mInitResult != null) {
                    mInitResult.initSuccess();
                }
            }
        });
    }

    /**
     * Starts the SDK init again; the caller loads again later.
     */
    public void retryInitialization(Activity activity) {
        Util_Loggers.LogE("Admob is not initialized, retrying initialization");
        initAds(activity, "");
    }

    @Override
    public void setInitResult(InitResult initResult) {
        this.mInitResult = initResult;
    }

    @Override
    public void setADNAppId(Map<String, String> adnIds) {

    }

    /**
     * Builds the revenue record in USD. Without a paid value only the network and ids are set; the
     * paid value is in micros, so 2500 micros is a revenue of 0.0025 and an eCPM of 2.5.
     */
    public static LtvBean onAssembleData(Bundle bundle, String networkName, String adUnitId, AdValue adValue, String adType, String adsScene) {
        LtvBean bean = new LtvBean("admob", adType, "USD");
        bean.setNetworkName(networkName);
        bean.setPolymericNetwork("admob");
        bean.setPlacementId(adUnitId);
        bean.setAdUnitId(identifyAdInstanceId(adType, networkName, adUnitId, bundle));
        if (adValue != null) {
            double dPublishRevenue = adValue.getValueMicros() / 1000000.0;
            bean.setRevenue(dPublishRevenue);
            bean.setEcpm(dPublishRevenue * 1000);
            bean.setDkECpm(dPublishRevenue * 1000);
        }
        if (!TextUtils.isEmpty(adsScene)) {
            bean.setScene(adsScene);
        }
        return bean;
    }

    /**
     * Reports only when Pangle IAA is enabled, as the TopOn twin does.
     */
    public static void getAdRevenueJson(Bundle bundle, String adUnitId, AdValue adValue, String adFormat, AdapterResponseInfo adapterResponseInfo) {
        if (adValue == null) return;
        if (ConfigurationList.getJsonRootBean().getAds().isPangleIaaEnable()) {
            JSONObject ad_revenue = new JSONObject();
            try {
                ad_revenue.put("event_id", UUID.randomUUID().toString());
                ad_revenue.put("device_ad_mediation_platform", "admob_sdk");
                ad_revenue.put("value", adValue.getValueMicros() / 1000000.0);
                ad_revenue.put("currency", adValue.getCurrencyCode());
                ad_revenue.put("location_country", ToolsUtil.getSystemCountry());
                ad_revenue.put("ad_revenue_network", identifyAdNetwork(adapterResponseInfo.getAdSourceInstanceName()));

                JSONObject ad_revenue_payload = new JSONObject();
                ad_revenue_payload.put("adunit_format", adFormat);
                ad_revenue_payload.put("precision", adValue.getPrecisionType());
                ad_revenue.put("ad_revenue_payload", ad_revenue_payload);
            } catch (JSONException e) {

            }
            PAGSdk.setAdRevenue(ad_revenue);
        }
    }

    /**
     * Returns the first mapped network whose keyword appears in the lowercased source; with no
     * match, the lowercased source itself.
     */
    public static String identifyAdNetwork(String adSource) {
        // Building the TopOn init fills the shared network map that its lookup reads.
        ToponInitAdsImpl.instance();
        return ToponInitAdsImpl.identifyAdNetwork(adSource);
    }

    /**
     * The mediated networks' credential keys are the same as under TopOn.
     */
    public static String identifyAdInstanceId(String adFormat, String lowerCaseAdSource, String placeName, Bundle bundle) {
        return ToponInitAdsImpl.identifyAdInstanceId(adFormat, lowerCaseAdSource, placeName, bundle);
    }
}
