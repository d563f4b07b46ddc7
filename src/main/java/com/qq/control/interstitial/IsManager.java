package com.qq.control.interstitial;

import android.app.Activity;

import com.qq.ads.interstitialad.TInterImpl;
import com.qq.control.Interface.InterManagerListener;
import com.qq.control.Interface.RewardVideoStateListener;
import com.qq.tools.ToolsUtil;
import com.qq.tools.Util_Loggers;
import com.qq.tools.obtainconfig.configBean.LtvBean;

/**
 * The interstitial facade over TInterImpl. It also keeps the time of the last full-screen show,
 * which reward videos and interstitials share.
 */
public class IsManager {

    // showInterstitial codes, the same as SingleRvManager.showRv's
    private static final int SHOW_SUCCESS = 1;
    private static final int SHOW_NOT_INIT = 3100;
    private static final int SHOW_NO_AD = 3101;
    private static final int SHOW_TOO_FREQUENT = 3199;

    private static long lastFullScreenAdShowTime = 0L;

    private TInterImpl mInterAd;
    private boolean mInitAdStates;
    private boolean mFromReward;
    private RewardVideoStateListener mStateListener;

    private static final class Holder {
        private static final IsManager INSTANCE = new IsManager();
    }

    public static IsManager getInstance() {
        return Holder.INSTANCE;
    }

    private IsManager() {
    }

    public static long getLastFullScreenAdShowTime() {
        return lastFullScreenAdShowTime;
    }

    public static void setLastFullScreenAdShowTime(long time) {
        lastFullScreenAdShowTime = time;
    }

    /**
     * Called once the ad networks are up. With autoLoaded, loading starts now and TInterImpl
     * loads again after every close or failed show.
     */
    public void init(Activity activity, boolean autoLoaded) {
        mInterAd = new TInterImpl();
        mInterAd.setIsManagerListener(interManagerListener);
        mInterAd.init("", autoLoaded, 1);
        mInitAdStates = true;
        if (autoLoaded) {
            mInterAd.loadIs(activity);
        }
    }

    public boolean isInterStates() {
        return mInterAd != null && mInterAd.hasIs();
    }

    public double getAdInMaxECpm() {
        return mInterAd != null ? mInterAd.getEcpm() : 0.0;
    }

    /**
     * Shows the interstitial with the highest eCPM and returns 1, or 3100 (not initialized), 3199
     * (another full-screen ad within 1000 ms) or 3101 (no ad ready). fromReward: shown in place of
     * a reward video, which already checked and stamped the show time; the listener is then told
     * the user earned the reward when the ad closes.
     */
    public int showInterstitial(Activity activity, String scenes, boolean fromReward, RewardVideoStateListener listener) {
        if (!mInitAdStates) {
            Util_Loggers.LogE("Please initialize ads first!!!");
            return SHOW_NOT_INIT;
        }
        if (!fromReward) {
            long currentTime = ToolsUtil.getElapsedRealtime();
            if (currentTime - lastFullScreenAdShowTime < 1000) {
                Util_Loggers.LogE("Request too frequent...3199");
                return SHOW_TOO_FREQUENT;
            }
            lastFullScreenAdShowTime = currentTime;
        }
        if (!mInterAd.hasIs()) {
            Util_Loggers.LogE("No interstitial ready...." + SHOW_NO_AD);
            return SHOW_NO_AD;
        }
        mStateListener = listener;
        mFromReward = fromReward;
        mInterAd.showIs(activity, scenes);
        return SHOW_SUCCESS;
    }

    private final InterManagerListener interManagerListener = new InterManagerListener() {
        @Override
        public void onInterstitialRequest(String id, LtvBean bean) {
        }

        @Override
        public void onInterstitialLoaded(LtvBean bean, String id) {
        }

        @Override
        public void onInterstitialLoadedFailed(LtvBean bean, int code, String msg, String adUnitId, String scenes) {
            Util_Loggers.LogE("Interstitial load failed " + code + " " + msg);
        }

        @Override
        public void onInterstitialShow(LtvBean bean, String scenes) {
            if (mStateListener != null) {
                mStateListener.onRewardShow(bean);
            }
        }

        @Override
        public void onInterstitialPlayFailed(LtvBean bean, int code, String msg, String adUnitId, String scenes) {
            if (mStateListener != null) {
                mStateListener.onRewardShowFailed(msg);
            }
        }

        @Override
        public void onInterstitialClick(LtvBean bean, String scenes) {
        }

        @Override
        public void onInterstitialClose(LtvBean bean, String scenes) {
            if (mStateListener != null) {
                if (mFromReward) {
                    mStateListener.onUserRewarded(bean);
                }
                mStateListener.onRewardClose(bean);
            }
        }

        @Override
        public void onAdUserLtv(LtvBean bean) {
        }
    };
}
