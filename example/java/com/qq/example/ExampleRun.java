/*
 * Drives the SDK end to end inside a Robolectric test. It starts a local server on port 38517 that
 * serves files from example/server, builds an Activity, then runs these steps in order, printing
 * each outcome: config and A/B init, attribution, ads init, reward load and show, interstitial
 * show, banner, and purchase verification. Each asynchronous step is awaited with waitUntil, which
 * advances the Robolectric main looper in small slices so that callbacks posted there get to run.
 * The test ends by printing the log lines tagged AdNetworks.TAG, and the finally block stops the
 * server even when a step throws.
 */
package com.qq.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

import com.qq.ads.AXMManager;
import com.qq.ads.admob.admobBannerad.AdmobBannerImpl;
import com.qq.control.Interface.BannerAdListener;
import com.qq.control.Interface.RewardAdLoadListener;
import com.qq.control.Interface.RewardVideoStateListener;
import com.qq.control.Interface.initAttributionResult;
import com.qq.control.QQSDKInit;
import com.qq.control.interstitial.IsManager;
import com.qq.control.reward.SingleRvManager;
import com.qq.tools.obtainconfig.configBean.LtvBean;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.AdNetworks;
import standin.StandInServer;

/**
 * The host app of the example: starts the stand-in server on loopback, builds an Activity and
 * calls the SDK as an app would, printing what came back. Run with `mvn -B -Pexample test`.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        StandInServer server = new StandInServer(38517, new File("example/server"));
        server.start();
        try {
            // setup() takes the Activity through create, start and resume, so the SDK receives a
            // resumed Activity.
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            QQSDKInit sdk = QQSDKInit.instance();

            AtomicBoolean abDone = new AtomicBoolean();
            // Both outcomes set abDone, so the wait below ends whether the download succeeded or
            // the packaged data was used.
            sdk.setAbTestHttpListener(new QQSDKInit.InitAbTestHttpResult() {
                @Override
                public void onAbTestSuccess() {
                    print("A/B test: downloaded from the config server");
                    abDone.set(true);
                }

                @Override
                public void onAbTestFailed() {
                    print("A/B test: download failed, packaged data used");
                    abDone.set(true);
                }
            });
            sdk.init(activity);
            // waitUntil returns after 60 s even when the condition never held. It only logs the
            // timeout, so the steps below still run.
            waitUntil(abDone::get, 60);
            print("A/B group of sdk_ab_setmuted: " + sdk.getAB("sdk_ab_setmuted"));
            print("remote value remote_welcome: " + sdk.getRemoteValue("remote_welcome"));

            sdk.initAnalytics();
            sdk.initAttribution(activity, new initAttributionResult() {
                @Override
                public void onAttributionSuccess(String type, String data) {
                    print("attribution " + type + ": " + data);
                }

                @Override
                public void onAttributionFailed(String type, String msg) {
                    print("attribution " + type + " failed: " + msg);
                }
            });
            sdk.startAttribution(activity);

            AtomicBoolean adsUp = new AtomicBoolean();
            // adsUp receives the reported result itself, so a false result keeps the wait below
            // going until its 30 s run out.
            sdk.initAds(activity, success -> {
                print("ads init result: " + success);
                adsUp.set(success);
            });
            waitUntil(adsUp::get, 30);

            SingleRvManager rewards = SingleRvManager.getInstance();
            rewards.loadReward(activity, new RewardAdLoadListener() {
                @Override
                public void onLoaded(LtvBean bean, int adCode) {
                    print("reward loaded: " + describe(bean));
                }

                @Override
                public void onLoadFailed(String error, int adCode) {
                    print("reward load failed: " + error);
                }
            });
            waitUntil(rewards::ismRvLoadStates, 30);
            // The extra five seconds of main-looper time let callbacks already posted run before
            // the best eCPM is read.
            idle(Duration.ofSeconds(5));
            print("reward ready, best eCPM " + rewards.getAdRvMaxECpm());
            print("AXM bid for the cached MAX reward ad: "
                    + AXMManager.getBidIfEligibleAndClear("reward", "example", "CHANNEL_MAX"));
            print("AXM bid for an unknown channel: "
                    + AXMManager.getBidIfEligibleAndClear("reward", "example", "CHANNEL_NONE"));

            RewardVideoStateListener state = new RewardVideoStateListener() {
                @Override
                public void onRewardShow(LtvBean bean) {
                    print("  shown: " + describe(bean));
                }

                @Override
                public void onUserRewarded(LtvBean bean) {
                    print("  rewarded: " + describe(bean));
                }

                @Override
                public void onRewardClose(LtvBean bean) {
                    print("  closed: " + describe(bean));
                }

                @Override
                public void onRewardShowFailed(String error) {
                    print("  show failed: " + error);
                }
            };
            // No idle happens between the two calls, so the second showRv runs before any callback
            // of the first show has been delivered.
            print("showRv returned " + rewards.showRv(activity, "level_end", state));
            print("a second showRv at once returned " + rewards.showRv(activity, "level_end", state));
            idle(Duration.ofSeconds(2));

            IsManager inter = IsManager.getInstance();
            // No load call precedes this wait. It only polls isInterStates for up to 30 s.
            waitUntil(inter::isInterStates, 30);
            print("interstitial ready, best eCPM " + inter.getAdInMaxECpm());
            print("showInterstitial returned " + inter.showInterstitial(activity, "pause", false, state));
            idle(Duration.ofSeconds(2));
            // Reading the best eCPM again after the show lets its value be compared with the one
            // printed before the show.
            print("next best interstitial eCPM " + inter.getAdInMaxECpm());

            FrameLayout container = new FrameLayout(activity);
            // The container becomes the Activity's content view, so the banner view added to it is
            // attached to a window.
            activity.setContentView(container);
            AdmobBannerImpl banner = AdmobBannerImpl.instance();
            banner.setBannerListener(new BannerAdListener() {
                @Override
                public void onClick() {
                    print("banner clicked");
                }

                @Override
                public void onClose() {
                    print("banner closed");
                }

                @Override
                public void onFailed(String msg) {
                    print("banner failed: " + msg);
                }

                @Override
                public void onImpression(LtvBean bean) {
                    print("banner impression: " + describe(bean));
                }

                @Override
                public void onLoaded() {
                    print("banner loaded");
                }

                @Override
                public void onAdUserLtv(LtvBean bean) {
                    print("banner revenue: " + describe(bean));
                }
            });
            banner.loadBanner(activity, "", container, "bottom", "#336699");
            idle(Duration.ofSeconds(1));
            // Child counts before and after hideBanner show whether the banner view was added to
            // the container and then removed from it.
            print("banner container holds " + container.getChildCount() + " view(s)");
            banner.hideBanner();
            print("after hideBanner the container holds " + container.getChildCount() + " view(s)");

            AtomicBoolean paid = new AtomicBoolean();
            // paid is set for any result code, so the wait ends on a failed verification as well
            // as on a successful one.
            sdk.setPurchaseVerificationListener((code, orderType, msg) -> {
                print("purchase verification: code " + code + ", order type " + orderType + ", " + msg);
                paid.set(true);
            });
            sdk.purchaseVerification("gem_100", "token-123", 2, "example", "user-1");
            waitUntil(paid::get, 30);

            print("what reached the stand-ins:");
            // ShadowLog keeps the android.util.Log calls made during the test; only those under
            // AdNetworks.TAG are listed.
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AdNetworks.TAG)) {
                print("  " + item.msg);
            }
        } finally {
            server.stop();
        }
    }

    private static String describe(LtvBean bean) {
        return bean.getMediationType() + "/" + bean.getNetworkName() + " eCPM " + bean.getEcpm();
    }

    private static void print(String line) {
        System.out.println("[example] " + line);
    }

    private static void idle(Duration duration) {
        // idleFor advances the shadow clock by the duration and runs the tasks due by then; it
        // does not wait in real time.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Runs the main looper until the condition holds or the seconds have passed. */
    private static void waitUntil(BooleanSupplier condition, int seconds) throws InterruptedException {
        // The deadline is measured in wall-clock milliseconds; the 1000L literal makes the
        // multiplication use long.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Each pass advances 100 ms of looper time but sleeps only 20 ms of real time, so
            // looper time runs about five times faster than the clock. The sleep lets work on
            // other threads make progress.
            idle(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // The condition is checked once more after the loop because it can become true on the last
        // pass.
        if (!condition.getAsBoolean()) {
            Log.w("Example", "gave up waiting after " + seconds + " s");
            print("gave up waiting after " + seconds + " s");
        }
    }
}
