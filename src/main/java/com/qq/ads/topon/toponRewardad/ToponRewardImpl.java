/*
 * Adapts one TopOn reward video placement to IRvAd and AdsInstance. init stores the placement id
 * and the auto-load flag, and loadRv makes the ATRewardVideoAd on first use, reports the request
 * and starts a load. TopOn's callbacks become LtvBean records passed to RvManagerListener. The
 * scene from the last showRV, the poll count, and the eCPM and load time of the last load are
 * shared across calls. setRvManagerListener must come before loadRv, because each path calls the
 * listener without a null check. With auto-load on, only closing the ad starts the next load.
 */
package com.qq.ads.topon.toponRewardad;

import android.app.Activity;
import android.text.TextUtils;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdRevenueListener;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.qq.ads.topon.ToponInitAdsImpl;
import com.qq.control.Interface.IRvAd;
import com.qq.control.Interface.RvManagerListener;
import com.qq.control.adsmanager.AdsInstance;
import com.qq.tools.ToolsUtil;
import com.qq.tools.Util_Loggers;
import com.qq.tools.obtainconfig.configBean.LtvBean;

import java.lang.ref.WeakReference;

/**
 * The single TopOn reward adapter. The TopOn SDK keeps the loaded ad; hasRv asks it. Beans are
 * built with ToponInitAdsImpl.onAssembleData. The int passed with every listener event is the ads
 * group (mGroup).
 */
public class ToponRewardImpl extends AdsInstance implements IRvAd {

    /**
     * Created by the first loadRv and kept for the adapter's life; clearRv does not release it.
     */
    private ATRewardVideoAd mRewardVideoAd;
    private String mPlacementId;
    private boolean mIsAutoLoaded = true;
    /**
     * The latest activity from loadRv, held weakly; the reload after a close uses it.
     */
    private WeakReference<Activity> mRefAct;
    /**
     * Null before the first showRV; each bean is given the value current when it is built.
     */
    private String mScenes;
    private RvManagerListener mListener;
    private int pollTimes = 0;
    /**
     * Set on each successful load and read by getLoadTime; clearRv leaves it unchanged.
     */
    private double mAdLoadSuccessTime;

    @Override
    public void setRvManagerListener(RvManagerListener listener) {
        if (listener != null) {
            mListener = listener;
        }
    }

    @Override
    public void init(String placementId, boolean autoLoad) {
        mPlacementId = placementId;
        mIsAutoLoaded = autoLoad;
    }

    @Override
    public void loadRv(Activity act) {
        // With no placement id nothing is created or requested, and the listener hears nothing.
        if (TextUtils.isEmpty(mPlacementId)) {
            log("Topon reward ad id cannot be empty....");
            return;
        }
        mRefAct = new WeakReference<>(act);
        // The ad object is made once, with the first activity; TopOn reloads into it.
        if (mRewardVideoAd == null) {
            mRewardVideoAd = new ATRewardVideoAd(act, mPlacementId);
            mRewardVideoAd.setAdListener(rewardVideoListener);
            mRewardVideoAd.setAdRevenueListener(adRevenueListener);
        }
        // There is no ad info before a load, so the request bean is built from null.
        LtvBean ltvBean = assembleBean(null);
        mListener.onRewardVideoRequest(mScenes, ltvBean, mGroup);
        log("Start loading topon reward ad...." + mPlacementId);
        mRewardVideoAd.load();
    }

    @Override
    public boolean hasRv() {
        // Readiness is asked of TopOn on every call rather than tracked here.
        return mRewardVideoAd != null && mRewardVideoAd.checkAdStatus().isReady();
    }

    private ATRewardVideoListener rewardVideoListener = new ATRewardVideoListener() {
        @Override
        public void onRewardedVideoAdLoaded() {
            log("Topon reward onRewardedVideoAdLoaded....");
            // The load callback gives no ad info, so the SDK's top cached ad prices the bean;
            // mECpm, inherited from AdsInstance, keeps that eCPM.
            LtvBean ltvBean = assembleBean(mRewardVideoAd.checkAdStatus().getATTopAdInfo());
            mECpm = ltvBean.getEcpm();
            mAdLoadSuccessTime = ToolsUtil.getCurrentTimeMillis();
            mListener.onRewardVideoLoaded(mScenes, ltvBean, ltvBean.getNetworkName(), mGroup);
        }

        @Override
        public void onRewardedVideoAdFailed(AdError adError) {
            log("Topon reward onRewardedVideoAdFailed...." + adError.getCode() + adError.getDesc());
            LtvBean ltvBean = assembleBean(null);
            // The bean keeps TopOn's code as text; the listener gets the parsed number, "topon" as
            // the source and the group.
            ltvBean.setNetworkCode(adError.getCode());
            ltvBean.setNetworkMsg(adError.getDesc());
            mListener.onRewardVideoLoadedFailed(mScenes, ltvBean, errorCode(adError), adError.getDesc(), "topon", mGroup);
        }

        @Override
        public void onRewardedVideoAdPlayStart(ATAdInfo atAdInfo) {
            LtvBean ltvBean = assembleBean(atAdInfo);
            mListener.onRewardVideoShow(mScenes, ltvBean, ltvBean.getNetworkName(), mGroup);
        }

        @Override
        public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo atAdInfo) {
            log("Topon reward onRewardedVideoAdPlayFailed...." + adError.getCode() + adError.getDesc());
            LtvBean ltvBean = assembleBean(atAdInfo);
            // A play failure is reported but starts no reload, even with auto-load on.
            mListener.onRewardVideoPlayFailed(mScenes, ltvBean, errorCode(adError), adError.getDesc(), "topon", mGroup);
        }

        @Override
        public void onRewardedVideoAdPlayClicked(ATAdInfo atAdInfo) {
            LtvBean ltvBean = assembleBean(atAdInfo);
            mListener.onRewardVideoClick(mScenes, ltvBean, ltvBean.getNetworkName(), mGroup);
        }

        @Override
        public void onReward(ATAdInfo atAdInfo) {
            LtvBean ltvBean = assembleBean(atAdInfo);
            mListener.onUserRewarded(mScenes, ltvBean, ltvBean.getNetworkName(), mGroup);
        }

        @Override
        public void onRewardedVideoAdClosed(ATAdInfo atAdInfo) {
            LtvBean ltvBean = assembleBean(atAdInfo);
            mListener.onRewardVideoClose(mScenes, ltvBean, ltvBean.getNetworkName(), mGroup);
            if (mIsAutoLoaded) {
                // Reloads with the activity from the last loadRv, not the one that showed the ad.
                loadRv(mRefAct.get());
            }
        }
    };

    private ATAdRevenueListener adRevenueListener = new ATAdRevenueListener() {
        @Override
        public void onAdRevenuePaid(ATAdInfo atAdInfo) {
            // Revenue goes to ToponInitAdsImpl.reportAdRevenue first, then to the listener with
            // the group.
            ToponInitAdsImpl.reportAdRevenue(atAdInfo);
            LtvBean ltvBean = assembleBean(atAdInfo);
            mListener.onAdUserLtv(ltvBean, mGroup);
            log("Topon reward ad value networkName = " + ltvBean.getNetworkName() + " eCpm = " + ltvBean.getEcpm() + " revenue = " + ltvBean.getRevenue());
        }
    };

    @Override
    public void showRV(Activity act, String placementId) {
        // Saved before the readiness check, so the scene stays even if no ad was shown.
        mScenes = placementId;
        if (hasRv()) {
            mRewardVideoAd.show(act, placementId);
        }
    }

    /**
     * The bean for this ad (TopOn's defaults only when atAdInfo is null).
     */
    private LtvBean assembleBean(ATAdInfo atAdInfo) {
        // Adds this adapter's group and poll count to the shared bean of type "reward".
        LtvBean ltvBean = ToponInitAdsImpl.onAssembleData(atAdInfo, "reward", mScenes);
        ltvBean.setTech(String.valueOf(mGroup));
        ltvBean.setPoll(pollTimes);
        return ltvBean;
    }

    /**
     * TopOn's error code is text; a code that is not a number is reported as -1. ToponInterImpl
     * uses it too.
     */
    public static int errorCode(AdError adError) {
        try {
            // For a code of "12" this returns 12; for "ERR" or a null code, parseInt throws
            // NumberFormatException and -1 is returned.
            return Integer.parseInt(adError.getCode());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    @Override
    public boolean isOKState() {
        // The adapter counts as usable only while TopOn reports a ready ad.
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
        // The SDK keeps its ad; only the eCPM this adapter reports is cleared.
        mECpm = 0;
    }

    @Override
    public void setRewardPlatformCode(String code) {
    }

    @Override
    public String clcWhoHigh() {
        // Always returns "topon", the same name passed with load and play failures.
        return "topon";
    }

    private void log(String message) {
        Util_Loggers.LogE(message);
    }
}
