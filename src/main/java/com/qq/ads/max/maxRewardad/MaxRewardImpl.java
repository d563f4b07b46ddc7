/*
 * Adapts one MAX rewarded ad unit to IRvAd and AdsInstance. init stores the unit id and the
 * auto-load flag, and loadRv gets the MaxRewardedAd for that unit on first use, announces the
 * request and starts a load. The SDK's callbacks become LtvBean records passed to
 * RvManagerListener together with the ads group. The scene from the last showRV, the poll count,
 * and the eCPM and load time of the last loaded ad are shared across calls. setRvManagerListener
 * must come before loadRv, because events call the listener without a null check.
 */
package com.qq.ads.max.maxRewardad;

import android.app.Activity;
import android.text.TextUtils;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.qq.control.Interface.IRvAd;
import com.qq.control.Interface.RvManagerListener;
import com.qq.control.adsmanager.AdsInstance;
import com.qq.tools.ToolsUtil;
import com.qq.tools.Util_Loggers;
import com.qq.tools.obtainconfig.configBean.LtvBean;

import java.lang.ref.WeakReference;

/**
 * Holds one MAX rewarded ad object, made on the first load. The int passed with every listener
 * event is the ads group (mGroup).
 */
public class MaxRewardImpl extends AdsInstance implements IRvAd {

    /**
     * Obtained on the first loadRv and kept until clearRv, so its listeners are set once per ad
     * object.
     */
    private MaxRewardedAd rewardedAd;
    private String mAdUnitId;
    private boolean mIsAutoLoaded = true;
    private WeakReference<Activity> mRefAct;
    private String mScenes;
    private RvManagerListener mListener;
    private int pollTimes = 0;
    /**
     * Time of the last successful load from ToolsUtil.getCurrentTimeMillis, read by getLoadTime;
     * it is 0 before any load and is not reset by clearRv.
     */
    private double mAdLoadSuccessTime;

    /**
     * Builds the revenue record in USD from a MAX ad. MAX reports the revenue of one impression,
     * so the eCPM is revenue * 1000. The network name is kept as MAX reports it (a custom "AXM"
     * network stays recognisable). MaxInterImpl uses it too.
     */
    public static LtvBean onAssembleData(MaxAd ad, String adType, String adsScene) {
        LtvBean bean = new LtvBean("max", adType, "USD");
        bean.setNetworkName(ad.getNetworkName());
        // The MAX network placement goes into the bean's ad unit id, and the MAX ad unit id goes
        // into its placement id.
        bean.setAdUnitId(ad.getNetworkPlacement());
        bean.setPlacementId(ad.getAdUnitId());
        bean.setPolymericNetwork("max");
        bean.setRevenue(ad.getRevenue());
        // For a revenue of 0.0015 USD the eCPM is 0.0015 * 1000 = 1.5.
        bean.setEcpm(ad.getRevenue() * 1000);
        // A null or empty scene is not set on the bean.
        if (!TextUtils.isEmpty(adsScene)) {
            bean.setScene(adsScene);
        }
        return bean;
    }

    @Override
    public void setRvManagerListener(RvManagerListener listener) {
        if (listener != null) {
            mListener = listener;
        }
    }

    @Override
    public void init(String placementId, boolean autoLoad) {
        mAdUnitId = placementId;
        mIsAutoLoaded = autoLoad;
    }

    @Override
    public void loadRv(Activity act) {
        // Without a unit id nothing is loaded and the listener is not told.
        if (TextUtils.isEmpty(mAdUnitId)) {
            log("Max reward ad id cannot be empty....");
            return;
        }
        mRefAct = new WeakReference<>(act);
        if (rewardedAd == null) {
            // getInstance is called only while no ad is held; its listeners are set only here.
            rewardedAd = MaxRewardedAd.getInstance(mAdUnitId, act);
            rewardedAd.setListener(rewardedAdListener);
            rewardedAd.setRevenueListener(revenueListener);
        }
        // Before a load there is no MaxAd, so the request bean carries only network, type,
        // currency, poll count and group.
        LtvBean ltvBean = new LtvBean("max", "reward", "USD");
        ltvBean.setPoll(pollTimes);
        ltvBean.setTech(String.valueOf(mGroup));
        mListener.onRewardVideoRequest(mScenes, ltvBean, mGroup);
        log("Start loading max reward ad...." + mAdUnitId);
        rewardedAd.loadAd();
    }

    @Override
    public boolean hasRv() {
        return rewardedAd != null && rewardedAd.isReady();
    }

    private MaxRewardedAdListener rewardedAdListener = new MaxRewardedAdListener() {
        @Override
        public void onAdLoaded(MaxAd ad) {
            log("Max reward onAdLoaded....");
            LtvBean ltvBean = assembleBean(ad);
            // mECpm, inherited from AdsInstance, holds this ad's eCPM until the next load or
            // clearRv.
            mECpm = ltvBean.getEcpm();
            // Recorded after each successful load so getLoadTime can report when the current ad
            // arrived.
            mAdLoadSuccessTime = ToolsUtil.getCurrentTimeMillis();
            mListener.onRewardVideoLoaded(mScenes, ltvBean, ad.getNetworkName(), mGroup);
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            log("Max reward onAdLoadFailed...." + error.getMessage() + error.getCode());
            // A failed load has no MaxAd, so MAX's error code and message go on a hand-built bean,
            // and "max" is passed as the source name.
            LtvBean ltvBean = new LtvBean("max", "reward", "USD");
            ltvBean.setTech(String.valueOf(mGroup));
            ltvBean.setNetworkCode(String.valueOf(error.getCode()));
            ltvBean.setNetworkMsg(error.getMessage());
            ltvBean.setPoll(pollTimes);
            mListener.onRewardVideoLoadedFailed(mScenes, ltvBean, error.getCode(), error.getMessage(), "max", mGroup);
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            mListener.onRewardVideoShow(mScenes, assembleBean(ad), ad.getNetworkName(), mGroup);
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            log("Max reward onAdDisplayFailed...." + error.getMessage() + error.getCode());
            mListener.onRewardVideoPlayFailed(mScenes, assembleBean(ad), error.getCode(), error.getMessage(), "max", mGroup);
            if (mIsAutoLoaded) {
                loadRv(mRefAct.get());
            }
        }

        @Override
        public void onAdClicked(MaxAd ad) {
            mListener.onRewardVideoClick(mScenes, assembleBean(ad), ad.getNetworkName(), mGroup);
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            mListener.onRewardVideoClose(mScenes, assembleBean(ad), ad.getNetworkName(), mGroup);
            if (mIsAutoLoaded) {
                loadRv(mRefAct.get());
            }
        }

        @Override
        public void onUserRewarded(MaxAd ad, MaxReward reward) {
            // The reward event forwards the usual bean; the amount and label of the MaxReward are
            // not passed on.
            mListener.onUserRewarded(mScenes, assembleBean(ad), ad.getNetworkName(), mGroup);
        }
    };

    private MaxAdRevenueListener revenueListener = new MaxAdRevenueListener() {
        @Override
        public void onAdRevenuePaid(MaxAd ad) {
            LtvBean ltvBean = assembleBean(ad);
            mListener.onAdUserLtv(ltvBean, mGroup);
            log("Max reward ad value networkName = " + ad.getNetworkName() + " eCpm = " + ltvBean.getEcpm() + " revenue = " + ltvBean.getRevenue());
        }
    };

    @Override
    public void showRV(Activity act, String placementId) {
        // The scene is saved before the readiness check, so later beans carry it even if nothing
        // was ready to show.
        mScenes = placementId;
        if (hasRv()) {
            rewardedAd.showAd(placementId);
        }
    }

    private LtvBean assembleBean(MaxAd ad) {
        // Adds this adapter's group and poll count to the bean built by onAssembleData.
        LtvBean ltvBean = onAssembleData(ad, "reward", mScenes);
        ltvBean.setTech(String.valueOf(mGroup));
        ltvBean.setPoll(pollTimes);
        return ltvBean;
    }

    @Override
    public boolean isOKState() {
        // The adapter counts as usable only while the SDK has an ad ready.
        return hasRv();
    }

    @Override
    public void setPollTimes(int times) {
        pollTimes = times;
    }

    @Override
    public double getLoadTime() {
        return mAdLoadSuccessTime;
    }

    @Override
    public void setIsFlowAd(boolean bool) {
    }

    @Override
    public void clearRv() {
        // Drops the ad; a later load makes a new ad object.
        if (rewardedAd != null) {
            rewardedAd.destroy();
            // Nulling the field lets the next loadRv obtain the ad again and set its listeners.
            rewardedAd = null;
        }
        mECpm = 0;
    }

    @Override
    public void setRewardPlatformCode(String code) {
    }

    @Override
    public String clcWhoHigh() {
        // Always returns "max", the same name this adapter passes with load and play failures.
        return "max";
    }

    private void log(String message) {
        Util_Loggers.LogE(message);
    }
}
