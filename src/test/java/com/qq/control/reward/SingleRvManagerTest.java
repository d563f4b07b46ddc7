/*
 * Tests SingleRvManager's loading, pooling and showing of reward videos. It also provides helpers
 * that IsManagerTest uses: startAds, idle, rounds, the Shows recorder and the ALL list. startAds
 * brings the SDK up the way an app does: it serves the A/B download from a StandInServer, then
 * runs initAds and two minutes of main-looper time so the first load rounds of both ad types end
 * before a test starts. The tests then set AdNetworks failures and eCPMs, drive loads and shows,
 * and read the "reward load" lines under AdNetworks.TAG to check the request order and the number
 * of polls per round.
 */
package com.qq.control.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.qq.ads.AllInitAdsImpl;
import com.qq.control.Interface.RewardAdLoadListener;
import com.qq.control.Interface.RewardVideoStateListener;
import com.qq.control.QQSDKInit;
import com.qq.control.interstitial.IsManager;
import com.qq.tools.obtainconfig.configBean.LtvBean;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.AdNetworks;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SingleRvManagerTest {
    /**
     * Network keys as AdNetworks takes them in FAILING and ECPM.
     */
    public static final List<String> ALL = List.of("max", "topon", "admob");
    private Activity act;
    private final SingleRvManager rv = SingleRvManager.getInstance();

    /** QQSDKInit init + initAds as an app calls them; the first load rounds of both ad types end. */
    public static Activity startAds() throws IOException {
        // Resets the last full-screen show time to 0 so a show from an earlier test does not block
        // the shows here.
        IsManager.setLastFullScreenAdShowTime(0);
        QQSDKInit.instance().resetInit();
        AllInitAdsImpl.initializedAggregators.clear();
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        // up[0] holds the initAds result and up[1] flags that an A/B callback came; arrays let the
        // anonymous class and the lambda write them.
        boolean[] up = {false, false};
        // The A/B download is served and settled here, so no retry outlives the test.
        StandInServer server = new StandInServer(38517, new File("example/server"));
        server.start();
        try {
            QQSDKInit.instance().setAbTestHttpListener(new QQSDKInit.InitAbTestHttpResult() {
                public void onAbTestSuccess() { up[1] = true; }
                public void onAbTestFailed() { up[1] = true; }
            });
            QQSDKInit.instance().init(act);
            // Waits at most 100 turns of 50 ms, 5 seconds in all, idling the main looper each turn
            // so a callback posted there can run.
            for (int i = 0; i < 100 && !up[1]; i++) {
                LockSupport.parkNanos(50_000_000L);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            server.stop();
            // Clears the listener so a later init does not write into this call's array.
            QQSDKInit.instance().setAbTestHttpListener(null);
        }
        QQSDKInit.instance().initAds(act, ok -> up[0] = ok);
        // 120 seconds of looper time let the first load rounds of both ad types, with their polls,
        // run to the end.
        idle(120);
        // initAds must have reported success.
        assertTrue(up[0]);
        // Drops the init log lines so each test sees only its own loads.
        ShadowLog.clear();
        return act;
    }

    /**
     * Advances Robolectric's main looper clock by the given seconds, running every task that falls
     * due within that time.
     */
    public static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Records "show/reward/close network eCPM" of one show. */
    public static class Shows extends ArrayList<String> implements RewardVideoStateListener {
        /**
         * Each entry is the event word and the mediation type, plus the eCPM for a show.
         */
        public void onRewardShow(LtvBean b) { add("show " + b.getMediationType() + " " + b.getEcpm()); }
        public void onUserRewarded(LtvBean b) { add("reward " + b.getMediationType()); }
        public void onRewardClose(LtvBean b) { add("close " + b.getMediationType()); }
        public void onRewardShowFailed(String error) { add("failed " + error); }
    }

    @Before
    public void setUp() throws IOException {
        // Nothing fills during the init rounds, so no ad of either type is pooled.
        AdNetworks.reset();
        AdNetworks.FAILING.addAll(ALL);
        act = startAds();
        // Failures are cleared after init so that each test's own loads can fill.
        AdNetworks.FAILING.clear();
    }

    @Test
    public void loadsAndShowsTheRewardVideoWithTheHighestEcpm() {
        // TopOn fills at 5.0, MAX at its default and AdMob fails, which gives the loaded, loaded,
        // failed order below.
        AdNetworks.ECPM.put("topon", 5.0);
        AdNetworks.FAILING.add("admob");
        List<String> loads = new ArrayList<>();
        rv.loadReward(act, new RewardAdLoadListener() {
            public void onLoaded(LtvBean b, int code) { loads.add(b.getMediationType()); }
            public void onLoadFailed(String error, int code) { loads.add("failed"); }
        });
        idle(60);
        // subList(0, 3) keeps the first round's three callbacks, one per network in order, since
        // later polls add more.
        assertEquals(List.of("max", "topon", "failed"), loads.subList(0, 3));
        assertEquals(5.0, rv.getAdRvMaxECpm(), 0);
        Shows shows = new Shows();
        assertEquals(1, rv.showRv(act, "level_end", shows));
        // A second show straight after the first is refused with 3199.
        assertEquals(3199, rv.showRv(act, "level_end", new Shows()));
        idle(1);
        assertEquals(List.of("show topon 5.0", "reward topon", "close topon"), shows);
    }

    @Test
    public void keepsTheTwoBestAdsOfANetwork() {
        // Only MAX can fill: first at 1.0, after which each loaded callback sets the next fill's
        // eCPM to 4.0, then 2.0, then 3.0.
        AdNetworks.FAILING.addAll(List.of("topon", "admob"));
        AdNetworks.ECPM.put("max", 1.0);
        List<Double> next = new ArrayList<>(List.of(4.0, 2.0, 3.0));
        rv.loadReward(act, new RewardAdLoadListener() {
            public void onLoaded(LtvBean b, int code) { if (!next.isEmpty()) AdNetworks.ECPM.put("max", next.remove(0)); }
            public void onLoadFailed(String error, int code) { }
        });
        idle(60);
        // All three later eCPMs were used, so MAX filled at least four times.
        assertTrue(next.isEmpty());
        // MAX now fails, so no refill can add to the pool while the shows run.
        AdNetworks.FAILING.add("max");
        Shows shows = new Shows();
        // Two shows succeed and the third finds the pool empty (3101): of the fills 1.0, 4.0, 2.0
        // and 3.0, only the best two, 4.0 and 3.0, were kept. idle(2) lets each show's callbacks
        // run before the next show.
        for (int code : new int[] {1, 1, 3101}) {
            assertEquals(code, rv.showRv(act, "s", shows));
            idle(2);
        }
        assertEquals(List.of("show max 4.0", "show max 3.0"), shows.stream().filter(s -> s.startsWith("show")).toList());
    }

    @Test
    public void pollsEachNetworkThreeTimesAndAsksTheShownOneFirstNextRound() {
        // Only AdMob fills; the other two fail every request and poll.
        AdNetworks.FAILING.addAll(List.of("max", "topon"));
        rv.loadReward(act, null);
        idle(60);
        // Each network in the default order is asked once and then polled three times.
        assertEquals(rounds("MAX", "TopOn", "AdMob"), loads());
        AdNetworks.FAILING.clear();
        AdNetworks.ECPM.put("topon", 9.0);
        ShadowLog.clear();
        assertEquals(1, rv.showRv(act, "s", new Shows())); // AdMob's, the only one loaded
        idle(60); // the close starts the next round
        // With AdMob's ad shown, AdMob leads the next round, followed by MAX and TopOn.
        assertEquals(rounds("AdMob", "MAX", "TopOn"), loads());

        // TopOn's 9.0 ad is pooled now and is the best.
        assertEquals(9.0, rv.getAdRvMaxECpm(), 0); // a query is no show
        ShadowLog.clear();
        // A plain load with nothing shown since keeps AdMob in front.
        rv.loadReward(act, null);
        idle(60);
        assertEquals(rounds("AdMob", "MAX", "TopOn"), loads());
        ShadowLog.clear();
        // TopOn's ad is shown, so TopOn leads, and MAX and AdMob follow in the configured order
        // rather than in the previous round's order.
        assertEquals(1, rv.showRv(act, "s", new Shows()));
        idle(60);
        assertEquals(rounds("TopOn", "MAX", "AdMob"), loads()); // the configured order stays
    }

    @Test
    public void aNewLoadDropsTheWaitingPollOfTheRoundBefore() {
        rv.loadReward(act, null);
        shadowOf(Looper.getMainLooper()).idle(); // the first poll waits out the interval
        // The first round's waiting poll must not run after this restart, so only its three
        // requests appear, followed by four full passes.
        rv.loadReward(act, null);
        idle(60);
        List<String> expected = new ArrayList<>(List.of("MAX", "TopOn", "AdMob"));
        expected.addAll(rounds("MAX", "TopOn", "AdMob"));
        assertEquals(expected, loads());
    }

    @Test
    public void aManagerNotInitialisedReturns3100() {
        // A manager made with new rather than getInstance has not been initialised, and its show
        // returns 3100.
        assertEquals(3100, new SingleRvManager().showRv(act, "s", new Shows()));
    }

    /**
     * Builds the expected load sequence of one round, in which every pass over the networks
     * follows the given order.
     */
    public static List<String> rounds(String... order) {
        List<String> all = new ArrayList<>();
        for (int i = 0; i < 4; i++) all.addAll(List.of(order)); // one real request and three polls
        return all;
    }

    /**
     * Keeps the first word of each "reward load" line, which is the network name as it logs itself
     * (MAX, TopOn, AdMob).
     */
    private static List<String> loads() {
        return ShadowLog.getLogsForTag(AdNetworks.TAG).stream()
                .filter(l -> l.msg.contains("reward load")).map(l -> l.msg.split(" ")[0]).toList();
    }
}
