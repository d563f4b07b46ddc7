/*
 * Adapts one MAX interstitial ad unit to IInAd. init stores the unit id and the auto-load flag,
 * and loadIs makes the MaxInterstitialAd on first use, announces the request and starts a load.
 * The SDK's ad and revenue callbacks are turned into LtvBean records and forwarded to
 * InterManagerListener. The scene from the last showIs, the poll count and the last loaded eCPM
 * are shared by all callbacks. setIsManagerListener must come before loadIs, because every path
 * calls the listener without a null check. With auto-load on, a hidden ad or one that fails to
 * display starts the next load with the last activity given.
 */
package com.qq.ads.max.MaxInterstitialad;

import android.app.Activity;
import android.text.TextUtils;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.qq.ads.max.maxRewardad.MaxRewardImpl;
import com.qq.control.Interface.IInAd;
import com.qq.control.Interface.InterManagerListener;
import com.qq.tools.Util_Loggers;
import com.qq.tools.obtainconfig.configBean.LtvBean;

import java.lang.ref.WeakReference;

/**
 * Holds one MAX interstitial ad object, made on the first load. Beans are built with
 * MaxRewardImpl.onAssembleData.
 */
public class MaxInterImpl implements IInAd {

    /**
     * Made by the first loadIs and kept until destroy; later loads reuse it, so its listeners are
     * attached only once per ad object.
     */
    private MaxInterstitialAd interstitialAd;
    private String mInterstitialId;
    /**
     * When true, onAdHidden and onAdDisplayFailed start a new load straight away.
     */
    private boolean mIsAutoLoaded = true;
    /**
     * The activity from the latest loadIs, held weakly so the adapter does not keep it alive;
     * auto-reloads use it.
     */
    private WeakReference<Activity> mRefAct;
    /**
     * Null until the first showIs, so beans built before then carry no scene; the value then stays
     * for the reloads that follow.
     */
    private String mScenes;
    /**
     * eCPM of the last loaded ad, read by getEcpm; it is 0 before any load and after clearIn.
     */
    public double mECpm = 0;
    /**
     * Reported as the "tech" value on every bean, as in AdmobInterImpl.
     */
    public int mGroup = 1024;
    private InterManagerListener mListener;
    /**
     * Set through setPollTimes and copied onto every bean this adapter builds.
     */
    private int pollTimes = 0;

    @Override
    public void setIsManagerListener(InterManagerListener listener) {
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
        // The group argument is not stored here; mGroup keeps its own value.
        mInterstitialId = interstitialId;
        mIsAutoLoaded = isAutoLoaded;
    }

    @Override
    public void loadIs(Activity act) {
        // With no unit id nothing is created or requested, and the listener gets no event.
        if (TextUtils.isEmpty(mInterstitialId)) {
            log("Max interstitial ad id cannot be empty....");
            return;
        }
        mRefAct = new WeakReference<>(act);
        if (interstitialAd == null) {
            interstitialAd = new MaxInterstitialAd(mInterstitialId, act);
            interstitialAd.setListener(maxAdListener);
            interstitialAd.setRevenueListener(revenueListener);
        }
        // The request bean has no ad yet, so it carries only network, type, currency, poll count
        // and group.
        LtvBean ltvBean = new LtvBean("max", "inter", "USD");
        ltvBean.setPoll(pollTimes);
        ltvBean.setTech(String.valueOf(mGroup));
        mListener.onInterstitialRequest(mScenes, ltvBean);
        log("Start loading max interstitial ad...." + mInterstitialId);
        interstitialAd.loadAd();
    }

    @Override
    public boolean hasIs() {
        return interstitialAd != null && interstitialAd.isReady();
    }

    private MaxAdListener maxAdListener = new MaxAdListener() {
        @Override
        public void onAdLoaded(MaxAd ad) {
            log("Max interstitial onAdLoaded....");
            LtvBean ltvBean = assembleBean(ad);
            // Kept so getEcpm can report this ad's value; for a revenue of 0.002 USD the bean's
            // eCPM is 2.0.
            mECpm = ltvBean.getEcpm();
            mListener.onInterstitialLoaded(ltvBean, mScenes);
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            log("Max interstitial onAdLoadFailed...." + error.getMessage() + error.getCode());
            // A failed load has no MaxAd, so the bean is built by hand and carries MAX's error
            // code and message.
            LtvBean ltvBean = new LtvBean("max", "inter", "USD");
            ltvBean.setTech(String.valueOf(mGroup));
            ltvBean.setNetworkCode(String.valueOf(error.getCode()));
            ltvBean.setNetworkMsg(error.getMessage());
            ltvBean.setPoll(pollTimes);
            mListener.onInterstitialLoadedFailed(ltvBean, error.getCode(), error.getMessage(), mInterstitialId, mScenes);
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            mListener.onInterstitialShow(assembleBean(ad), mScenes);
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            log("Max interstitial onAdDisplayFailed...." + error.getMessage() + error.getCode());
            mListener.onInterstitialPlayFailed(assembleBean(ad), error.getCode(), error.getMessage(), mInterstitialId, mScenes);
            if (mIsAutoLoaded) {
                loadIs(mRefAct.get());
            }
        }

        @Override
        public void onAdClicked(MaxAd ad) {
            mListener.onInterstitialClick(assembleBean(ad), mScenes);
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            mListener.onInterstitialClose(assembleBean(ad), mScenes);
            if (mIsAutoLoaded) {
                loadIs(mRefAct.get());
            }
        }
    };

    private MaxAdRevenueListener revenueListener = new MaxAdRevenueListener() {
        @Override
        public void onAdRevenuePaid(MaxAd ad) {
            LtvBean ltvBean = assembleBean(ad);
            mListener.onAdUserLtv(ltvBean);
            log("Max interstitial ad value networkName = " + ad.getNetworkName() + " eCpm = " + ltvBean.getEcpm() + " revenue = " + ltvBean.getRevenue());
        }
    };

    @Override
    public void showIs(Activity act, String scenes) {
        // The scene is stored before the readiness check, so it is kept even when no ad is ready
        // and nothing is shown.
        mScenes = scenes;
        if (hasIs()) {
            interstitialAd.showAd(scenes);
        }
    }

    private LtvBean assembleBean(MaxAd ad) {
        // Uses the builder shared with the reward adapter; only the type "inter", this adapter's
        // group and its poll count differ.
        LtvBean ltvBean = MaxRewardImpl.onAssembleData(ad, "inter", mScenes);
        ltvBean.setTech(String.valueOf(mGroup));
        ltvBean.setPoll(pollTimes);
        return ltvBean;
    }

    @Override
    public void destroy() {
        // Drops the ad; a later load makes a new ad object.
        if (interstitialAd != null) {
            // Nulling the field makes the next loadIs build a new ad and attach the listeners
            // again.
            interstitialAd.destroy();
            interstitialAd = null;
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

    private void log(String message) {
        Util_Loggers.LogE(message);
    }
}
