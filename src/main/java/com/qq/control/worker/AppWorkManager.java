package com.qq.control.worker;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.qq.control.reward.SingleRvManager;
import com.qq.tools.Util_Loggers;

import java.lang.ref.WeakReference;

/**
 * Checks the reward video on the main looper every RV_CHECK_INTERVAL and reloads it once it has
 * expired. The check runs while the activity of the last load lives.
 */
public class AppWorkManager {
    private static final long RV_CHECK_INTERVAL = 60 * 1000L;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private WeakReference<Activity> mRefAct;

    private static final class Holder {
        private static final AppWorkManager INSTANCE = new AppWorkManager();
    }

    public static AppWorkManager instance() {
        return Holder.INSTANCE;
    }

    private AppWorkManager() {
    }

    private final Runnable rvCheckRunnable = new Runnable() {
        @Override
        public void run() {
            Activity act = mRefAct != null ? mRefAct.get() : null;
            if (act == null) {
                return;
            }
            SingleRvManager rvManager = SingleRvManager.getInstance();
            if (rvManager.rewardAdIsExpire()) {
                Util_Loggers.LogE("Reward video expired, reloading");
                // loadReward starts the next check.
                rvManager.loadReward(act, rvManager.getRewardAdLoadListener());
            } else {
                mHandler.postDelayed(this, RV_CHECK_INTERVAL);
            }
        }
    };

    /**
     * Restarts the check for the given activity; every load calls it.
     */
    public void startRvWorkManager(Activity activity) {
        mRefAct = new WeakReference<>(activity);
        mHandler.removeCallbacks(rvCheckRunnable);
        mHandler.postDelayed(rvCheckRunnable, RV_CHECK_INTERVAL);
    }
}
