package com.qq.control.reward;

import android.app.Activity;

import com.qq.ads.rewardad.TRewardImpl;
import com.qq.control.Interface.RewardAdLoadListener;
import com.qq.control.Interface.RewardVideoStateListener;
import com.qq.control.Interface.RvManagerListener;
import com.qq.control.interstitial.IsManager;
import com.qq.tools.ToolsUtil;
import com.qq.tools.Util_Loggers;
import com.qq.tools.obtainconfig.configBean.LtvBean;

/**
 * Wraps the reward video of all networks (TRewardImpl) for SingleRvManager: hands its load
 * events to the RewardAdLoadListener and the events of a show to that show's
 * RewardVideoStateListener, and keeps the status the expiry check reads.
 */
public class RvWrapper {

    // getCurrentRvStatus values
    static final int RV_STATUS_IDLE = 0;
    static final int RV_STATUS_LOADING = 1;
    static final int RV_STATUS_LOADED = 2;
    static final int RV_STATUS_EXPIRED = 3;
    static final int RV_STATUS_PLAYING = 4;
    // A load, or a loaded ad, older than this counts as expired.
    private static final long RV_EXPIRE_TIME = 10 * 60 * 1000L;

    // showRewardVideo codes; SingleRvManager adds 3100 (not initialized) and 3199 (too frequent).
    static final int SHOW_SUCCESS = 1;
    static final int SHOW_NO_AD = 3101;

    boolean mInitAdStates;
    private final TRewardImpl mRewardAd;
    private final boolean mAdAutoLoaded;
    private String mFlag;
    private int mRvStatus = RV_STATUS_IDLE;
    private long mStatusTime;
    private RewardAdLoadListener mLoadListener;
    private RewardVideoStateListener mStateListener;

    /**
     * @param isFlowAd false lets TRewardImpl reload by itself after a close or a failed play when
     *                 autoLoaded is on
     */
    public RvWrapper(String sourceId, boolean isFlowAd, boolean autoLoaded) {
        mAdAutoLoaded = autoLoaded;
        mRewardAd = new TRewardImpl();
        mRewardAd.setIsFlowAd(isFlowAd);
        mRewardAd.init(sourceId, autoLoaded);
        mInitAdStates = true;
    }

    public void setFlag(String flag) {
        mFlag = flag;
    }

    public boolean ismAdAutoLoaded() {
        return mAdAutoLoaded;
    }

    public void setAdsGroup(int group) {
        mRewardAd.setAdsGroup(group);
    }

    public void loadRewardVideo(Activity activity, RewardAdLoadListener listener) {
        mLoadListener = listener;
        mRewardAd.setRvManagerListener(rvManagerListener);
        setStatus(RV_STATUS_LOADING);
        mRewardAd.loadRv(activity);
    }

    public boolean isOKState() {
        return mRewardAd.isOKState();
    }

    public double ecpm() {
        return mRewardAd.ecpm();
    }

    public void setRewardPlatformCode(String code) {
        mRewardAd.setRewardPlatformCode(code);
    }

    /**
     * Asked when both ad types are ready but not both have an eCPM above 0: the interstitial wins
     * only when it has one and the reward video has none.
     */
    public String clcWhoWin() {
        if (!(ecpm() > 0) && IsManager.getInstance().getAdInMaxECpm() > 0) {
            return "interstitial";
        }
        return "reward";
    }

    /**
     * Returns SHOW_SUCCESS when the best pooled ad is shown, SHOW_NO_AD when none is ready.
     */
    public int showRewardVideo(Activity activity, String scenes, RewardVideoStateListener listener) {
        if (!mRewardAd.hasRv()) {
            Util_Loggers.LogE("No reward video ready...." + SHOW_NO_AD);
            return SHOW_NO_AD;
        }
        mStateListener = listener;
        setStatus(RV_STATUS_PLAYING);
        mRewardAd.showRV(activity, scenes);
        return SHOW_SUCCESS;
    }

    /**
     * RV_STATUS_EXPIRED once a load or a loaded ad is older than RV_EXPIRE_TIME.
     */
    public int getCurrentRvStatus() {
        if ((mRvStatus == RV_STATUS_LOADING || mRvStatus == RV_STATUS_LOADED)
                && ToolsUtil.getElapsedRealtime() - mStatusTime > RV_EXPIRE_TIME) {
            return RV_STATUS_EXPIRED;
        }
        return mRvStatus;
    }

    private void setStatus(int status) {
        mRvStatus = status;
        mStatusTime = ToolsUtil.getElapsedRealtime();
    }

    // After a show TRewardImpl reloads by itself when auto-loading.
    private void onShowEnded() {
        setStatus(mAdAutoLoaded ? RV_STATUS_LOADING : RV_STATUS_IDLE);
    }

    private final RvManagerListener rvManagerListener = new RvManagerListener() {
        @Override
        public void onRewardVideoRequest(String viewGroupName, LtvBean bean, int mode) {
        }

        @Override
        public void onRewardVideoLoaded(String viewGroupName, LtvBean bean, String currentNetwork, int state) {
            if (mRvStatus != RV_STATUS_PLAYING) {
                setStatus(RV_STATUS_LOADED);
            }
            if (mLoadListener != null) {
                mLoadListener.onLoaded(bean, state);
            }
        }

        @Override
        public void onUserRewarded(String viewGroupName, LtvBean bean, String currentNetwork, int state) {
            if (mStateListener != null) {
                mStateListener.onUserRewarded(bean);
            }
        }

        @Override
        public void onRewardVideoLoadedFailed(String viewGroupName, LtvBean bean, int errorId, String msg, String aggregator, int ks) {
            if (mLoadListener != null) {
                mLoadListener.onLoadFailed(msg, errorId);
            }
        }

        @Override
        public void onRewardVideoShow(String viewGroupName, LtvBean bean, String currentNetwork, int state) {
            if (mStateListener != null) {
                mStateListener.onRewardShow(bean);
            }
        }

        @Override
        public void onRewardVideoPlayFailed(String viewGroupName, LtvBean bean, int errorId, String msg, String aggregator, int ks) {
            onShowEnded();
            if (mStateListener != null) {
                mStateListener.onRewardShowFailed(msg);
            }
        }

        @Override
        public void onRewardVideoClick(String viewGroupName, LtvBean bean, String currentNetwork, int state) {
        }

        @Override
        public void onRewardVideoClose(String viewGroupName, LtvBean bean, String currentNetwork, int state) {
            onShowEnded();
            if (mStateListener != null) {
                mStateListener.onRewardClose(bean);
            }
        }

        @Override
        public void onAdUserLtv(LtvBean bean, int state) {
        }
    };
}
