/*
 * Loads and shows a single AdMob rewarded ad for one ad unit id and reports every stage to the
 * RvManagerListener. loadRv checks that the SDK is initialized and the id is set, moves itself to
 * the main thread, sends a request event and calls RewardedAd.load. onAdLoaded keeps the ad and
 * estimates its eCPM, because the real value arrives only with the paid event. showRV attaches the
 * content, paid and reward callbacks, and the paid event then replaces the estimate with the real
 * eCPM and records it in EcpmTracker. A dismissal or a failure to show drops the ad and, when
 * auto-load is on, starts the next load with the stored Activity. The inherited mECpm holds the
 * estimate, then the paid value, and is zeroed on show and on clear.
 */
package com.qq.ads.admob.admobRewardad;

import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.qq.ads.admob.AdmobInitAdsImpl;
import com.qq.ads.admob.EcpmTracker;
import com.qq.control.Interface.IRvAd;
import com.qq.control.Interface.RvManagerListener;
import com.qq.control.adsmanager.AdsInstance;
import com.qq.tools.ToolsUtil;
import com.qq.tools.Util_Loggers;
import com.qq.tools.obtainconfig.configBean.LtvBean;

import java.lang.ref.WeakReference;

/**
 * Holds at most one loaded AdMob rewarded ad. It counts as ready only while rewardedAd is non-null
 * and isHasRv is true. The int passed with every listener event is the ads group (mGroup).
 */
public class AdmobRewardImpl extends AdsInstance implements IRvAd {

    private RewardedAd rewardedAd;
    /**
     * isHasRv is tracked apart from rewardedAd: a show or an impression clears it, while
     * rewardedAd is kept until dismissal because the later callbacks build their beans from it.
     */
    private boolean isHasRv;
    private String mRewardId;
    /**
     * Auto-load stays on until init turns it off.
     */
    private boolean mIsAutoLoaded = true;
    /**
     * Holds the Activity of the last load so that the dismiss and show-failure callbacks can load
     * again without being given one.
     */
    private WeakReference<Activity> mRefAct;
    private AdValue mAdValue;
    private String mScenes;
    private RvManagerListener mListener;
    private int pollTimes = 0;
    /**
     * Time of the last successful load, as returned by ToolsUtil.getCurrentTimeMillis.
     */
    private double mAdLoadSuccessTime;

    @Override
    public void setRvManagerListener(RvManagerListener listener) {
        // As in AdmobInterImpl, mListener is called without null checks, so it must be set before
        // loadRv.
        if (listener != null) {
            mListener = listener;
        }
    }

    @Override
    public void init(String placementId, boolean autoLoad) {
        // Only stores the ad unit id and the auto-load flag; nothing is loaded here.
        mRewardId = placementId;
        mIsAutoLoaded = autoLoad;
    }

    @Override
    public void loadRv(Activity act) {
        // An uninitialized SDK triggers a retry and returns before any request event is sent.
        if (!AdmobInitAdsImpl.instance().isInitialized()) {
            // This call loads nothing after the retry, and no failure event is sent, so loadRv has
            // to be called again once the SDK is up.
            AdmobInitAdsImpl.instance().retryInitialization(act);
            return;
        }
        if (TextUtils.isEmpty(mRewardId)) {
            log("Reward ad id cannot be empty....");
            return;
        }
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            // Re-posts the whole call, so the init and id checks run again on the main thread.
            act.runOnUiThread(() -> loadRv(act));
            return;
        }

        mRefAct = new WeakReference<>(act);
        LtvBean ltvBean = new LtvBean("admob", "reward", "USD");
        ltvBean.setPoll(pollTimes);
        ltvBean.setTech(String.valueOf(mGroup));
        // The request event goes out before the load. mScenes is still null until the first
        // showRV.
        mListener.onRewardVideoRequest(mScenes, ltvBean, mGroup);
        log("Start loading admob reward ad...." + mRewardId);
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(act, mRewardId, adRequest, rewardedAdLoadCallback);
    }

    @Override
    public boolean hasRv() {
        if (rewardedAd == null) {
            return false;
        }
        return isHasRv;
    }

    private RewardedAdLoadCallback rewardedAdLoadCallback = new RewardedAdLoadCallback() {
        @Override
        public void onAdLoaded(RewardedAd ad) {
            log("onAdLoaded....");
            isHasRv = true;
            rewardedAd = ad;
            mAdLoadSuccessTime = ToolsUtil.getCurrentTimeMillis();
            // No paid value exists yet, so this bean carries only the network name and ids, and
            // its eCPM is filled in from the estimate below.
            LtvBean ltvBean = assembleBean(null);
            String adUnitId = rewardedAd.getAdUnitId();
            String country = ToolsUtil.getSystemCountry();

            // Same eCPM estimate as AdmobInterImpl: history average, then ad-source value, then
            // placement average, then the country default.
            String adSourceKey = EcpmTracker.generateAdSourceKey(adUnitId, ltvBean.getAdUnitId());
            // Example: a source holding [1.0, 2.0] has fewer than three values, so the average is
            // 0 and its last value 2.0 is used. A source with no values falls to the ad unit's
            // average, such as 2.0 for [1.0, 3.0]. With no values at all, the country default
            // applies: 2.2 for US, 0.5 for an unlisted country.
            double estimateECPM = EcpmTracker.getInstance().getHistoryAverageEcpm(adSourceKey);
            if (!(estimateECPM > 0)) {
                estimateECPM = EcpmTracker.getInstance().getAdSourceEcpm(adUnitId, ltvBean.getAdUnitId());
                if (!(estimateECPM > 0)) {
                    // requestServerEcpm only logs, so the estimate goes on with local values.
                    EcpmTracker.getInstance().requestServerEcpm(country);
                    estimateECPM = EcpmTracker.getInstance().getPlacementAverageEcpm(adUnitId);
                    if (!(estimateECPM > 0)) {
                        estimateECPM = EcpmTracker.getInstance().getDefaultEcpmByCountry(country, "reward");
                    }
                }
            }
            ltvBean.setEcpm(estimateECPM);
            mECpm = estimateECPM;
            mListener.onRewardVideoLoaded(mScenes, ltvBean, ltvBean.getNetworkName(), mGroup);
        }

        @Override
        public void onAdFailedToLoad(LoadAdError adError) {
            log("onAdFailedToLoad...." + adError.getMessage() + adError.getCode());
            // The failure bean is built directly rather than through assembleBean, because
            // assembleBean reads the response info of a loaded ad.
            isHasRv = false;
            LtvBean ltvBean = new LtvBean("admob", "reward", "USD");
            ltvBean.setTech(String.valueOf(mGroup));
            ltvBean.setNetworkCode(String.valueOf(adError.getCode()));
            ltvBean.setNetworkMsg(adError.getMessage());
            ltvBean.setPoll(pollTimes);
            mListener.onRewardVideoLoadedFailed(mScenes, ltvBean, adError.getCode(), adError.getMessage(), "admob", mGroup);
            rewardedAd = null;
        }
    };

    @Override
    public void showRV(Activity act, String placementId) {
        // The scene is stored before the null check, so later events carry it, and mECpm is zeroed
        // even when there is no ad to show.
        mScenes = placementId;
        mECpm = 0;
        if (rewardedAd == null) {
            // Returns without any failure event when no ad is held.
            return;
        }
        act.runOnUiThread(() -> {
            // hasRv is checked again on the UI thread because the state may have changed between
            // posting and running.
            if (hasRv()) {
                rewardedAd.setFullScreenContentCallback(fullScreenContentCallback);
                rewardedAd.setOnPaidEventListener(onPaidEventListener);
                rewardedAd.show(act, onUserEarnedRewardListener);
                // Clearing isHasRv right after the show means a second showRV does nothing while
                // the ad plays; rewardedAd stays set for the callbacks.
                isHasRv = false;
            }
        });
    }

    private OnUserEarnedRewardListener onUserEarnedRewardListener = new OnUserEarnedRewardListener() {
        @Override
        public void onUserEarnedReward(RewardItem rewardItem) {
            // Uses the last paid value stored in mAdValue, or only ids when none has arrived.
            LtvBean ltvBean = assembleBean(mAdValue);
            mListener.onUserRewarded(mScenes, ltvBean, ltvBean.getNetworkName(), mGroup);
        }
    };

    private OnPaidEventListener onPaidEventListener = new OnPaidEventListener() {
        @Override
        public void onPaidEvent(AdValue adValue) {
            if (adValue != null) {
                mAdValue = adValue;
                Util_Loggers.LogE("Reward ad revenue callback adValue" + adValue.toString());
                AdmobInitAdsImpl.AdRevenueListener adRevenueListener = AdmobInitAdsImpl.instance().getAdRevenueListener();
                if (adRevenueListener != null) {
                    adRevenueListener.onAdRevenue(adValue);
                }
                AdapterResponseInfo adapterInfo = rewardedAd.getResponseInfo().getLoadedAdapterResponseInfo();
                LtvBean ltvBean = assembleBean(adValue);
                // mECpm switches from the estimate to the paid value; for example, 2500 micros
                // gives an eCPM of 2.5.
                mECpm = ltvBean.getEcpm();
                // The value is recorded under the same ad-source key that onAdLoaded reads, so
                // later loads estimate from it.
                EcpmTracker.getInstance().recordEcpm(rewardedAd.getAdUnitId(), ltvBean.getAdUnitId(), mECpm);
                AdmobInitAdsImpl.getAdRevenueJson(adapterInfo.getCredentials(), rewardedAd.getAdUnitId(), adValue, "rewarded", adapterInfo);
                mListener.onAdUserLtv(ltvBean, mGroup);
                log("Reward ad value networkName = " + ltvBean.getNetworkName() + " eCpm = " + ltvBean.getEcpm() + " revenue = " + ltvBean.getRevenue());
            }
        }
    };

    /**
     * As in AdmobInterImpl, reporting reads rewardedAd, so the dismiss and failure paths clear it
     * only after reporting.
     */
    private FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
        @Override
        public void onAdClicked() {
            LtvBean ltvBean = assembleBean(mAdValue);
            mListener.onRewardVideoClick(mScenes, ltvBean, ltvBean.getNetworkName(), mGroup);
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            log("Reward ad onAdDismissedFullScreenContent....");
            LtvBean ltvBean = assembleBean(mAdValue);
            mListener.onRewardVideoClose(mScenes, ltvBean, ltvBean.getNetworkName(), mGroup);
            isHasRv = false;
            rewardedAd = null;
            // Reloads with the Activity kept from the last load.
            if (mIsAutoLoaded) {
                loadRv(mRefAct.get());
            }
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            log("Reward ad onAdFailedToShowFullScreenContent....");
            isHasRv = false;
            LtvBean ltvBean = assembleBean(null);
            mListener.onRewardVideoPlayFailed(mScenes, ltvBean, adError.getCode(), adError.getMessage(), "admob", mGroup);
            rewardedAd = null;
            if (mIsAutoLoaded) {
                loadRv(mRefAct.get());
            }
        }

        @Override
        public void onAdImpression() {
            log("Reward ad onAdImpression....");
            // An impression also clears readiness, in case it arrives before the show call has
            // returned.
            isHasRv = false;
            LtvBean ltvBean = assembleBean(null);
            mListener.onRewardVideoShow(mScenes, ltvBean, ltvBean.getNetworkName(), mGroup);
        }

        @Override
        public void onAdShowedFullScreenContent() {
            log("Reward ad onAdShowedFullScreenContent....");
        }
    };

    /**
     * The bean of the held ad, with the paid value when there is one.
     */
    private LtvBean assembleBean(AdValue adValue) {
        // Reads rewardedAd directly, so it may only be called while an ad is held.
        AdapterResponseInfo adapterInfo = rewardedAd.getResponseInfo().getLoadedAdapterResponseInfo();
        String networkName = AdmobInitAdsImpl.identifyAdNetwork(adapterInfo.getAdSourceInstanceName());
        LtvBean ltvBean = AdmobInitAdsImpl.onAssembleData(adapterInfo.getCredentials(), networkName, rewardedAd.getAdUnitId(), adValue, "reward", mScenes);
        ltvBean.setTech(String.valueOf(mGroup));
        ltvBean.setPoll(pollTimes);
        return ltvBean;
    }

    @Override
    public boolean isOKState() {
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
        // hasRv becomes false through the null rewardedAd, even though isHasRv itself is left
        // unchanged.
        rewardedAd = null;
        mECpm = 0;
    }

    @Override
    public void setRewardPlatformCode(String code) {
    }

    @Override
    public String clcWhoHigh() {
        // This class always reports "admob", whatever the eCPM.
        return "admob";
    }

    private void log(String message) {
        Util_Loggers.LogE(message);
    }
}
