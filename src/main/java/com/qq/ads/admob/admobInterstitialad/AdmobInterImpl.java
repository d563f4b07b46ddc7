package com.qq.ads.admob.admobInterstitialad;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.qq.ads.admob.AdmobInitAdsImpl;
import com.qq.ads.admob.EcpmTracker;
import com.qq.control.Interface.IInAd;
import com.qq.control.Interface.InterManagerListener;
import com.qq.tools.ToolsUtil;
import com.qq.tools.Util_Loggers;
import com.qq.tools.obtainconfig.configBean.LtvBean;

import java.lang.ref.WeakReference;

/**
 * Holds at most one loaded interstitial. It counts as ready only while intersAd is non-null and
 * isHasInter is true.
 */
public class AdmobInterImpl implements IInAd {

    private InterstitialAd intersAd;
    private boolean isHasInter;
    private String mInterstitialId;
    private boolean mIsAutoLoaded = true;
    private WeakReference<Activity> mRefAct;
    private AdValue mAdValue;
    private String mScenes;
    public double mECpm = 0;
    /**
     * Reported as the "tech" value on every bean. init does not assign its group argument here.
     */
    public int mGroup = 1024;
    private InterManagerListener mListener;
    private int pollTimes = 0;

    @Override
    public void setIsManagerListener(InterManagerListener listener) {
        // A null listener is ignored and the previous one is kept. mListener is called below
        // without null checks, so it must be set before loadIs.
        if (listener != null) {
            mListener = listener;
        }
    }

    @Override
    public void setAdsFilterNetwork(String networkList) {

    }

    @Override
    public void setInterAdsGroup(String group, String type) {

    }

    @Override
    public void init(String interstitialId, boolean isAutoLoaded, int group) {
        mInterstitialId = interstitialId;
        mIsAutoLoaded = isAutoLoaded;
    }

    @Override
    public void loadIs(Activity act) {
        // An uninitialized SDK triggers a retry and returns before any request event is sent.
        if (!AdmobInitAdsImpl.instance().isInitialized()) {
            AdmobInitAdsImpl.instance().retryInitialization(act);
            return;
        }
        if (TextUtils.isEmpty(mInterstitialId)) {
            log("Interstitial ad id cannot be empty....");
            return;
        }
        // The load is re-posted to the UI thread. The id checks above have already passed, so the
        // repeated call passes them again.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            act.runOnUiThread(() -> loadIs(act));
            return;
        }

        // Kept so auto-reload in loadInter can reuse the same activity.
        mRefAct = new WeakReference<>(act);
        LtvBean ltvBean = new LtvBean("admob", "inter", "USD");
        ltvBean.setPoll(pollTimes);
        ltvBean.setTech(String.valueOf(mGroup));
        // mScenes is the scene from the last showIs call, or null before the first show.
        mListener.onInterstitialRequest(mScenes, ltvBean);
        log("Start loading admob interstitial ad...." + mInterstitialId);
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(act, mInterstitialId, adRequest, interstitialAdLoadCallback);
    }

    @Override
    public boolean hasIs() {
        if (intersAd == null) {
            return false;
        }
        return isHasInter;
    }

    private InterstitialAdLoadCallback interstitialAdLoadCallback = new InterstitialAdLoadCallback() {
        //The interstitial ad is successfully loaded
        @Override
        public void onAdLoaded(InterstitialAd interstitialAd) {
            log("onAdLoaded....");
            isHasInter = true;
            intersAd = interstitialAd;
            //Data reporting and LTV backfill
            Bundle credentials;
            String networkName = "";
            String adUnitId;
            networkName = AdmobInitAdsImpl.identifyAdNetwork(intersAd.getResponseInfo().getLoadedAdapterResponseInfo().getAdSourceInstanceName());
            credentials = intersAd.getResponseInfo().getLoadedAdapterResponseInfo().getCredentials();
            adUnitId = intersAd.getAdUnitId();
            LtvBean ltvBean = AdmobInitAdsImpl.onAssembleData(credentials, networkName, adUnitId, null, "inter",mScenes);
            ltvBean.setTech(String.valueOf(mGroup));
            ltvBean.setPoll(pollTimes);

            String country = ToolsUtil.getSystemCountry();

            // The eCPM estimate falls back in this order: history average, then ad-source value,
            // then placement average, then the country default. !(x > 0) treats 0, negatives and
            // NaN all as missing.
            String adSourceKey = EcpmTracker.generateAdSourceKey(adUnitId, ltvBean.getAdUnitId());
            double estimateECPM = EcpmTracker.getInstance().getHistoryAverageEcpm(adSourceKey);
            if (!(estimateECPM > 0)) {
                estimateECPM = EcpmTracker.getInstance().getAdSourceEcpm(adUnitId, ltvBean.getAdUnitId());
                if (!(estimateECPM > 0)) {
                    // attempt to request ecpm for the country
                    EcpmTracker.getInstance().requestServerEcpm(country);
                    estimateECPM = EcpmTracker.getInstance().getPlacementAverageEcpm(adUnitId);
                    // fall back to the country default ecpm
                    if (!(estimateECPM > 0)) {
                        estimateECPM = EcpmTracker.getInstance().getDefaultEcpmByCountry(country, "inter");
                    }
                }
            }
            ltvBean.setEcpm(estimateECPM);

            // Holds the estimate until onPaidEvent replaces it with the reported eCPM. showIs and
            // clearIn reset it to 0.
            mECpm = estimateECPM; // to save current ads ecpm
            mListener.onInterstitialLoaded(ltvBean,mScenes);
        }

        //Admob inter loading failed
        @Override
        public void onAdFailedToLoad(LoadAdError adError) {
            log("onAdFailedToLoad...." + adError.getMessage()+adError.getCode());
            isHasInter = false;
            LtvBean ltvBean = new LtvBean("admob", "inter", "USD");
            ltvBean.setTech(String.valueOf(mGroup));
            ltvBean.setNetworkCode(String.valueOf(adError.getCode()));
            ltvBean.setNetworkMsg(adError.getMessage());
            ltvBean.setPoll(pollTimes);

            // The listener is notified before intersAd is cleared.
            mListener.onInterstitialLoadedFailed(ltvBean, adError.getCode(), adError.getMessage(), mInterstitialId,mScenes);
            intersAd = null;
        }
    };

    //Reload with the last activity used for loading
    void loadInter() {
        log("Interstitial ad delayed loading...");
        // Needs loadIs to have run at least once so that mRefAct is set. Once that activity is
        // gone there is none to load with; the next loadIs loads again.
        Activity act = mRefAct.get();
        if (act != null) {
            loadIs(act);
        }
    }

    @Override
    public void showIs(Activity act, String scenes) {
        // The scene and the eCPM reset are applied even when no ad is loaded and nothing is shown.
        mScenes = scenes;
        mECpm = 0;
        if (intersAd == null) {
            return;
        }

        act.runOnUiThread(() -> {
            // Checked again inside the runnable because the state can change before it runs.
            // isHasInter is cleared right after show, so hasIs is false while the ad is on screen.
            if (hasIs()) {
                intersAd.setFullScreenContentCallback(fullScreenContentCallback);
                intersAd.setOnPaidEventListener(onPaidEventListener);
                intersAd.show(act);
                isHasInter = false;
            }
        });
    }


    @Override
    public void destroy() {
        if (intersAd != null) {
            // Only the reference is dropped. hasIs turns false because intersAd is null, even
            // though isHasInter is left unchanged.
            intersAd = null;
        }
    }

    @Override
    public void clearIn() {
        destroy();
        mECpm = 0;
    }

    @Override
    public double getEcpm() {
        return mECpm;
    }

    @Override
    public void setPollTimes(int times) {
        pollTimes = times;
    }

    private OnPaidEventListener onPaidEventListener = new OnPaidEventListener() {
        //Revenue information about user behavior, for backfilling LTV
        @Override
        public void onPaidEvent(AdValue adValue) {
            if (adValue != null) {
                mAdValue = adValue;
                Util_Loggers.LogE("Interstitial ad revenue callback adValue" + adValue.toString());
                AdmobInitAdsImpl.AdRevenueListener adRevenueListener = AdmobInitAdsImpl.instance().getAdRevenueListener();
                if (adRevenueListener != null) {
                    adRevenueListener.onAdRevenue(mAdValue);
                }
                Util_Loggers.LogE("onPaidEvent====" + intersAd.getResponseInfo().getLoadedAdapterResponseInfo().toString());

                String networkName = AdmobInitAdsImpl.identifyAdNetwork(intersAd.getResponseInfo().getLoadedAdapterResponseInfo().getAdSourceInstanceName());
                Bundle credentials = intersAd.getResponseInfo().getLoadedAdapterResponseInfo().getCredentials();
                String adUnitId = intersAd.getAdUnitId();
                //Data reporting and LTV backfill
                LtvBean ltvBean = AdmobInitAdsImpl.onAssembleData(credentials, networkName, adUnitId, mAdValue, "inter",mScenes);

                // The estimate from onAdLoaded is replaced by the eCPM assembled from the paid
                // value, which is also kept for the next estimates.
                mECpm = ltvBean.getEcpm();
                EcpmTracker.getInstance().recordEcpm(adUnitId, ltvBean.getAdUnitId(), mECpm);
                ltvBean.setTech(String.valueOf(mGroup));
                ltvBean.setPoll(pollTimes);

                // The revenue JSON labels the format "interstitial", while the beans use "inter".
                AdmobInitAdsImpl.getAdRevenueJson(credentials, adUnitId, adValue, "interstitial", intersAd.getResponseInfo().getLoadedAdapterResponseInfo());
                mListener.onAdUserLtv(ltvBean);

                log("Interstitial ad value networkName = " + networkName +
                        "adUnitId  = " + adUnitId +
                        "eCpm = " + ltvBean.getEcpm() +
                        " revenue = " + ltvBean.getRevenue() +
                        "isBid = ");
            }
        }
    };

    /**
     * These callbacks read intersAd for attribution. The dismiss and failure paths clear it only
     * after reporting, so reporting must stay before the nulling.
     */
    private FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
        @Override
        public void onAdClicked() {
            String networkName = AdmobInitAdsImpl.identifyAdNetwork(intersAd.getResponseInfo().getLoadedAdapterResponseInfo().getAdSourceInstanceName());
            LtvBean ltvBean = AdmobInitAdsImpl.onAssembleData(intersAd.getResponseInfo().getLoadedAdapterResponseInfo().getCredentials(), networkName, intersAd.getAdUnitId(), mAdValue,"inter",mScenes);

            ltvBean.setTech(String.valueOf(mGroup));

            log("Interstitial ad onAdClicked...." + ltvBean.toString());
            mListener.onInterstitialClick(ltvBean,mScenes);
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            log("Interstitial ad onAdDismissedFullScreenContent....");

            String networkName = AdmobInitAdsImpl.identifyAdNetwork(intersAd.getResponseInfo().getLoadedAdapterResponseInfo().getAdSourceInstanceName());
            LtvBean ltvBean = AdmobInitAdsImpl.onAssembleData(intersAd.getResponseInfo().getLoadedAdapterResponseInfo().getCredentials(), networkName, intersAd.getAdUnitId(), mAdValue,"inter",mScenes);

            ltvBean.setTech(String.valueOf(mGroup));
            mListener.onInterstitialClose(ltvBean,mScenes);

            // State is cleared before the reload so the new load starts with no ad held.
            isHasInter = false;
            intersAd = null;
            if (mIsAutoLoaded) {
                loadInter();
            }
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            log("Interstitial ad onAdFailedToShowFullScreenContent....");
            isHasInter = false;
            String networkName = AdmobInitAdsImpl.identifyAdNetwork(intersAd.getResponseInfo().getLoadedAdapterResponseInfo().getAdSourceInstanceName());
            Bundle credentials = intersAd.getResponseInfo().getLoadedAdapterResponseInfo().getCredentials();
            // The show-failure bean is built by hand and carries network and instance id but no
            // revenue.
            LtvBean ltvBean = new LtvBean("admob", "inter", "USD");
            ltvBean.setTech(String.valueOf(mGroup));
            ltvBean.setNetworkName(networkName);
            ltvBean.setAdUnitId(AdmobInitAdsImpl.identifyAdInstanceId("inter", networkName, mInterstitialId, credentials));
            mListener.onInterstitialPlayFailed(ltvBean, adError.getCode(), adError.getMessage(), intersAd.getAdUnitId(),mScenes);

            intersAd = null;
            if (mIsAutoLoaded) {
                loadInter();
            }
        }

        @Override
        public void onAdImpression() {
            log("Interstitial ad onAdImpression....");
            // The impression is reported with a null AdValue; revenue comes only through
            // onPaidEvent.
            isHasInter = false;
            String networkName = AdmobInitAdsImpl.identifyAdNetwork(intersAd.getResponseInfo().getLoadedAdapterResponseInfo().getAdSourceInstanceName());
            LtvBean ltvBean = AdmobInitAdsImpl.onAssembleData(intersAd.getResponseInfo().getLoadedAdapterResponseInfo().getCredentials(), networkName, intersAd.getAdUnitId(), null,"inter",mScenes);

            ltvBean.setTech(String.valueOf(mGroup));
            ltvBean.setPoll(pollTimes);
            mListener.onInterstitialShow(ltvBean,mScenes);
        }

        @Override
        public void onAdShowedFullScreenContent() {
            log("Interstitial ad onAdShowedFullScreenContent....");
        }
    };

    private void log(String message) {
        Util_Loggers.LogE(message);
    }

}
