/*
 * Adapts one TopOn interstitial placement to IInAd. loadIs makes the ATInterstitial on first use,
 * reports the request and starts a load. TopOn's callbacks and revenue events are turned into
 * LtvBean records and forwarded to InterManagerListener. Readiness and the loaded ad's info are
 * read from the SDK through checkAdStatus rather than kept here. Shared state is the scene from
 * the last showIs, the poll count and the last loaded eCPM. setIsManagerListener must come before
 * loadIs, because the listener is called without a null check.
 */
package com.qq.ads.topon.toponInterstitialad;

import android.app.Activity;
import android.text.TextUtils;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdRevenueListener;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.qq.ads.topon.ToponInitAdsImpl;
import com.qq.ads.topon.toponRewardad.ToponRewardImpl;
import com.qq.control.Interface.IInAd;
import com.qq.control.Interface.InterManagerListener;
import com.qq.tools.Util_Loggers;
import com.qq.tools.obtainconfig.configBean.LtvBean;

import java.lang.ref.WeakReference;

/**
 * The single TopOn interstitial adapter. The TopOn SDK keeps the loaded ad; hasIs asks it. Beans
 * are built with ToponInitAdsImpl.onAssembleData.
 */
public class ToponInterImpl implements IInAd {

    /**
     * Created by the first loadIs and never released here; destroy and clearIn leave it in place.
     */
    private ATInterstitial mInterstitialAd;
    private String mInterstitialId;
    private boolean mIsAutoLoaded = true;
    /**
     * The latest activity from loadIs, held weakly; auto-reloads reuse it.
     */
    private WeakReference<Activity> mRefAct;
    /**
     * Null until the first showIs; after that, every bean and event carries the last scene shown.
     */
    private String mScenes;
    /**
     * eCPM of the ad at the top of TopOn's cache after the last load; it is 0 before any load and
     * after clearIn.
     */
    public double mECpm = 0;
    /**
     * Reported as the "tech" value on every bean, as in AdmobInterImpl.
     */
    public int mGroup = 1024;
    private InterManagerListener mListener;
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
        mInterstitialId = interstitialId;
        mIsAutoLoaded = isAutoLoaded;
    }

    @Override
    public void loadIs(Activity act) {
        // With no placement id nothing is created or requested, and the listener gets no event.
        if (TextUtils.isEmpty(mInterstitialId)) {
            log("Topon interstitial ad id cannot be empty....");
            return;
        }
        mRefAct = new WeakReference<>(act);
        // The ad object is made once, with the first activity; TopOn reloads into it.
        if (mInterstitialAd == null) {
            mInterstitialAd = new ATInterstitial(act, mInterstitialId);
            mInterstitialAd.setAdListener(interstitialListener);
            mInterstitialAd.setAdRevenueListener(adRevenueListener);
        }
        // No ad is loaded yet, so the request bean is built from null ad info.
        mListener.onInterstitialRequest(mScenes, assembleBean(null));
        log("Start loading topon interstitial ad...." + mInterstitialId);
        mInterstitialAd.load();
    }

    @Override
    public boolean hasIs() {
        // TopOn is asked on every call rather than load events being tracked here.
        return mInterstitialAd != null && mInterstitialAd.checkAdStatus().isReady();
    }

    private ATInterstitialListener interstitialListener = new ATInterstitialListener() {
        @Override
        public void onInterstitialAdLoaded() {
            log("Topon interstitial onInterstitialAdLoaded....");
            // The load callback carries no ad info, so the top ad in the SDK's status prices both
            // the bean and mECpm.
            LtvBean ltvBean = assembleBean(mInterstitialAd.checkAdStatus().getATTopAdInfo());
            mECpm = ltvBean.getEcpm();
            mListener.onInterstitialLoaded(ltvBean, mScenes);
        }

        @Override
        public void onInterstitialAdLoadFail(AdError adError) {
            log("Topon interstitial onInterstitialAdLoadFail...." + adError.getCode() + adError.getDesc());
            LtvBean ltvBean = assembleBean(null);
            // TopOn's code is text and the bean keeps it as is, while the listener gets it as a
            // number through errorCode, which gives -1 when it is not numeric.
            ltvBean.setNetworkCode(adError.getCode());
            ltvBean.setNetworkMsg(adError.getDesc());
            mListener.onInterstitialLoadedFailed(ltvBean, ToponRewardImpl.errorCode(adError), adError.getDesc(), mInterstitialId, mScenes);
        }

        @Override
        public void onInterstitialAdShow(ATAdInfo atAdInfo) {
            mListener.onInterstitialShow(assembleBean(atAdInfo), mScenes);
        }

        @Override
        public void onInterstitialAdVideoError(AdError adError) {
            log("Topon interstitial onInterstitialAdVideoError...." + adError.getCode() + adError.getDesc());
            // The video error carries no ad info, so the bean holds defaults only; with auto-load
            // on, a reload follows.
            mListener.onInterstitialPlayFailed(assembleBean(null), ToponRewardImpl.errorCode(adError), adError.getDesc(), mInterstitialId, mScenes);
            if (mIsAutoLoaded) {
                loadIs(mRefAct.get());
            }
        }

        @Override
        public void onInterstitialAdClicked(ATAdInfo atAdInfo) {
            mListener.onInterstitialClick(assembleBean(atAdInfo), mScenes);
        }

        @Override
        public void onInterstitialAdClose(ATAdInfo atAdInfo) {
            mListener.onInterstitialClose(assembleBean(atAdInfo), mScenes);
            if (mIsAutoLoaded) {
                loadIs(mRefAct.get());
            }
        }
    };

    private ATAdRevenueListener adRevenueListener = new ATAdRevenueListener() {
        @Override
        public void onAdRevenuePaid(ATAdInfo atAdInfo) {
            // Revenue is passed to ToponInitAdsImpl.reportAdRevenue before the bean goes to the
            // listener.
            ToponInitAdsImpl.reportAdRevenue(atAdInfo);
            LtvBean ltvBean = assembleBean(atAdInfo);
            mListener.onAdUserLtv(ltvBean);
            log("Topon interstitial ad value networkName = " + ltvBean.getNetworkName() + " eCpm = " + ltvBean.getEcpm() + " revenue = " + ltvBean.getRevenue());
        }
    };

    @Override
    public void showIs(Activity act, String scenes) {
        mScenes = scenes;
        if (hasIs()) {
            // The activity of this call shows the ad; the one from loadIs is used only for
            // auto-reloads.
            mInterstitialAd.show(act, scenes);
        }
    }

    /**
     * The bean for this ad (TopOn's defaults only when atAdInfo is null).
     */
    private LtvBean assembleBean(ATAdInfo atAdInfo) {
        // Uses the builder shared with the TopOn reward adapter; the type "inter", the group and
        // the poll count mark the bean as this adapter's.
        LtvBean ltvBean = ToponInitAdsImpl.onAssembleData(atAdInfo, "inter", mScenes);
        ltvBean.setTech(String.valueOf(mGroup));
        ltvBean.setPoll(pollTimes);
        return ltvBean;
    }

    @Override
    public void destroy() {
    }

    @Override
    public void clearIn() {
        // The SDK keeps its ad; only the eCPM this adapter reports is cleared.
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
