/*
 * Singleton that fronts one reward-video wrapper and can hand a reward request to an interstitial.
 * init builds the RvWrapper from the stored reward id and copies its init flag. loadReward
 * forwards loads through a fixed relay listener to the app's latest callback. showRv reports a
 * trigger event, applies a one-second gap shared with interstitials through IsManager, and picks
 * an ad by readiness and eCPM. Unless that returns 1, it then reports a ready event tagged with
 * the same sequence number. Call init first; before it, showRv returns 3100 and the status queries
 * return false.
 */
package com.qq.control.reward;

import android.app.Activity;

import com.qq.control.Interface.IRvCommon;
import com.qq.control.Interface.RewardAdLoadListener;
import com.qq.control.Interface.RewardVideoStateListener;
import com.qq.control.adsmanager.AdParams;
import com.qq.control.adsmanager.AdsManager;
import com.qq.control.interstitial.IsManager;
import com.qq.control.worker.AppWorkManager;
import com.qq.tools.ToolsUtil;
import com.qq.tools.Util_Loggers;
import com.qq.tools.obtainconfig.configBean.ConfigurationList;
import com.qq.tools.obtainconfig.configBean.LtvBean;
import com.qq.tools.savedata.Util_CommPrefers;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public class SingleRvManager extends AdParams implements IRvCommon {

    private boolean mInitAdStates;
    /**
     * Only read when init passes it to the wrapper's constructor, so changing it after init does
     * not affect the existing wrapper.
     */
    private boolean mAdAutoLoaded = true;
    private RvWrapper rvWrapper;
    /**
     * Holds the last eCPM read from the wrapper and stays 0.0 while no wrapper exists.
     */
    private double adRvMaxECpm = 0.0;
    private RewardAdLoadListener mLoadCallBack;
    private RewardVideoStateListener mRewardVideoStateCallBack;
    private long lastShowTime = 0L;

    /**
     * Holder idiom: the JVM creates INSTANCE on the first getInstance call, and class
     * initialization makes that creation happen once.
     */
    private static final class Holder {
        private static final SingleRvManager INSTANCE = new SingleRvManager();
    }

    public static SingleRvManager getInstance() {
        return Holder.INSTANCE;
    }

    public boolean ismInitAdStates() {
        return mInitAdStates;
    }

    /**
     * Process-wide counter that showRv bumps once per call, so each trigger and its ready report
     * share a number.
     */
    private static final AtomicInteger sReadySeq = new AtomicInteger(0);

    public static int nextReadyOrder() {
        int next = sReadySeq.incrementAndGet();
        Util_Loggers.LogE("Ready Seq -> " + next);
        return next;
    }

    public static int getCurrentReadyOrder() {
        return sReadySeq.get();
    }

    @Override
    public void setAdAutoLoaded(boolean flag) {
        mAdAutoLoaded = flag;
    }

    @Override
    public boolean ismAdAutoLoaded() {
        // rvWrapper is null until init, so this check also prevents a NullPointerException.
        if (!mInitAdStates) {
            return false;
        }
        return rvWrapper.ismAdAutoLoaded();
    }

    /**
     * The wrapper keeps this fixed relay, which reads mLoadCallBack on each result. A later
     * setRewardAdLoadListener therefore redirects loads already in flight, and a null callback
     * drops the result.
     */
    RewardAdLoadListener rewardAdLoadListener = new RewardAdLoadListener() {
        @Override
        public void onLoaded(LtvBean rewardAdInfo, int adCode) {
            if (mLoadCallBack != null) {
                mLoadCallBack.onLoaded(rewardAdInfo, adCode);
            }
        }

        @Override
        public void onLoadFailed(String error, int adCode) {
            if (mLoadCallBack != null) {
                mLoadCallBack.onLoadFailed(error, adCode);
            }
        }
    };

    @Override
    public void init() {
        setAdType("reward");
        String sourceId = Util_CommPrefers.getAdRewardId();
        rvWrapper = new RvWrapper(sourceId, false, mAdAutoLoaded);
        rvWrapper.setFlag("1");
        mInitAdStates = rvWrapper.mInitAdStates;
    }


    //=============================rewardVideo===============================

    @Override
    public void loadReward(Activity activity, RewardAdLoadListener callback) {
        int adLoadType = ConfigurationList.getJsonRootBean().getAds().getAdLoadType();
        mLoadCallBack = callback;
        if (mInitAdStates) {
            AppWorkManager.instance().startRvWorkManager(activity);
            if (adLoadType == 511) {
                rvWrapper.setAdsGroup(-1);
            }
            rvWrapper.loadRewardVideo(activity, rewardAdLoadListener);
        } else {
            Util_Loggers.LogE("Please initialize ads first!!!");
        }
    }

    @Override
    public void setRewardAdLoadListener(RewardAdLoadListener callback) {
        mLoadCallBack = callback;
    }

    // AppWorkManager reloads an expired reward video with the app's listener.
    public RewardAdLoadListener getRewardAdLoadListener() {
        return mLoadCallBack;
    }

    @Override
    public int showRv(Activity activity, String adSlotPosition, RewardVideoStateListener callback) {
        int code;
        Util_Loggers.LogE("Reward ad triggered...");
        // Increment before reporting so the ready report below can read the same value through
        // getCurrentReadyOrder.
        nextReadyOrder();
        mRewardVideoStateCallBack = callback;

        JSONArray rootArray = new JSONArray();
        JSONObject object = new JSONObject();
        try {
            object.put("ad_type", AdType);
            object.put("scenes", adSlotPosition);
            rootArray.put(object);
            AdsManager.instance().baseReport("task", "trigger", true, rootArray.toString());
        } catch (Exception e) {
            Util_Loggers.LogE("ads", " msg 215 ===== " + e.getMessage());
        }

        if (mInitAdStates) {
            long currentTime = ToolsUtil.getElapsedRealtime();
            // The window is shared with interstitials. For example, an interstitial at 10,000 ms
            // followed by this call at 10,600 ms gives 600 < 1000, so the result is 3199 and the
            // stored time is left unchanged.
            if (currentTime - IsManager.getLastFullScreenAdShowTime() < 1000) {
                Util_Loggers.LogE("Request too frequent...3199");
                code = 3199;
            } else {
                // The time is stored before choosing an ad, so even a failed show opens a new
                // one-second window.
                IsManager.setLastFullScreenAdShowTime(currentTime);
                code = ClcWhoToShow(activity, adSlotPosition, mRewardVideoStateCallBack);
                // A result of 1 skips the ready report; every other code, including 3199 and 3100,
                // is reported.
                if (code == 1) {
                    return code;
                }
            }
        } else {
            code = 3100;
        }
        JSONArray rootArray_readyCode = new JSONArray();
        JSONObject object_readyCode = new JSONObject();
        try {
            object_readyCode.put("ad_type", AdType);
            object_readyCode.put("tech", "1");
            object_readyCode.put("code", code);
            object_readyCode.put("code_sdk", String.valueOf(code));
            object_readyCode.put("scenes", adSlotPosition);
            object_readyCode.put("seq", getCurrentReadyOrder());
            rootArray_readyCode.put(object_readyCode);
            AdsManager.instance().baseReport("task", "ready", false, rootArray_readyCode.toString());
        } catch (Exception e) {
            Util_Loggers.LogE("ads", " msg 215 ===== " + e.getMessage());
        }
        return code;
    }


    @Override
    public boolean ismRvLoadStates() {
        if (rvWrapper == null) return false;
        return rvWrapper.isOKState();
    }

    @Override
    public double getAdRvMaxECpm() {
        // Refreshed on every call while a wrapper exists, so the cache only matters before init.
        if (rvWrapper != null)
            adRvMaxECpm = rvWrapper.ecpm();
        return adRvMaxECpm;
    }

    @Override
    public void setRewardPlatformCode(String type) {
        if (rvWrapper != null)
            rvWrapper.setRewardPlatformCode(type);
    }

    /**
     * If both ads are ready and both eCPMs are positive, the higher one wins and a tie goes to the
     * interstitial because the comparison is strict (2.0 vs 2.0 shows the interstitial). If either
     * eCPM is not positive, clcWhoWin decides, and only "interstitial" in any letter case picks
     * the interstitial. If one ad is ready, that one is shown. If neither is ready, the reward
     * path still runs, so the wrapper supplies the result code.
     */
    private int ClcWhoToShow(Activity activity, String adSlotPosition, RewardVideoStateListener callback) {
        boolean rvAdOK = rvWrapper.isOKState();
        boolean isAdOK = IsManager.getInstance().isInterStates();

        if (rvAdOK && isAdOK) {
            boolean bothEcpmPositive = rvWrapper.ecpm() > 0.0 && IsManager.getInstance().getAdInMaxECpm() > 0.0;
            if (bothEcpmPositive) {
                if (rvWrapper.ecpm() > IsManager.getInstance().getAdInMaxECpm()) {
                    return rvWrapper.showRewardVideo(activity, adSlotPosition, callback);
                } else {
                    return IsManager.getInstance().showInterstitial(activity, adSlotPosition, true, callback);
                }
            } else {
                // Without usable eCPM values, the wrapper decides which ad type wins
                switch (rvWrapper.clcWhoWin().toLowerCase(Locale.ROOT)) {
                    case "interstitial":
                        return IsManager.getInstance().showInterstitial(activity, adSlotPosition, true, callback);
                }
            }
            // Any clcWhoWin answer other than interstitial falls through to the reward video.
            return rvWrapper.showRewardVideo(activity, adSlotPosition, callback);
        } else if (rvAdOK) {
            return rvWrapper.showRewardVideo(activity, adSlotPosition, callback);
        } else if (isAdOK) {
            return IsManager.getInstance().showInterstitial(activity, adSlotPosition, true, callback);
        }
        return rvWrapper.showRewardVideo(activity, adSlotPosition, callback);
    }

    /**
     * Returns false before init, and also when the wrapper is still in a state other than expired.
     */
    public boolean rewardAdIsExpire() {
        boolean hasExpired = false;
        if (mInitAdStates && rvWrapper != null) {
            // Counts as expired only in the expired status when the wrapper no longer reports a
            // usable ad.
            if (rvWrapper.getCurrentRvStatus() == RvWrapper.RV_STATUS_EXPIRED) {
                hasExpired = !rvWrapper.isOKState();
            }
        }
        return hasExpired;
    }

    @Override
    public void destroyRewardAdListeners() {
        // The relay listener stays attached to the wrapper but forwards nothing until a new
        // callback is set.
        mLoadCallBack = null;
        mRewardVideoStateCallBack = null;
    }


}
