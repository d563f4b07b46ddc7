/*
 * Exercises IsManager's interstitial pool after startAds from SingleRvManagerTest has run the
 * first load rounds. AdNetworks decides which networks fail and at what eCPM they fill. The tests
 * read the best pooled eCPM, show an interstitial, and check both the returned code and what the
 * Shows listener recorded. They also parse the networks' log lines under AdNetworks.TAG to see the
 * order in which networks are asked to load. AdNetworks.reset before each test clears the failures
 * and eCPMs set by the one before.
 */
package com.qq.control.interstitial;

import static com.qq.control.reward.SingleRvManagerTest.idle;
import static com.qq.control.reward.SingleRvManagerTest.rounds;
import static com.qq.control.reward.SingleRvManagerTest.startAds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.qq.ads.interstitialad.TInterImpl;
import com.qq.control.reward.SingleRvManager;
import com.qq.control.reward.SingleRvManagerTest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.AdNetworks;

@RunWith(RobolectricTestRunner.class)
public class IsManagerTest {
    private final IsManager is = IsManager.getInstance();
    /**
     * Records the show, reward and close events of a show, in order.
     */
    private final SingleRvManagerTest.Shows shows = new SingleRvManagerTest.Shows();

    @Before
    public void setUp() {
        AdNetworks.reset();
    }

    @Test
    public void showsTheBestInterstitialThenOffersTheNextBest() throws IOException {
        // TopOn fills at 5.0 while the others fill at 3.0, so once TopOn's ad is shown the best
        // eCPM left is 3.0.
        AdNetworks.ECPM.put("topon", 5.0);
        Activity act = startAds();
        assertEquals(5.0, is.getAdInMaxECpm(), 0);
        // A return of 1 is a started show; 3101 and 3199 appear in later tests.
        assertEquals(1, is.showInterstitial(act, "pause", false, shows));
        assertEquals(3.0, is.getAdInMaxECpm(), 0);
        // One second on the main looper delivers the posted show and close callbacks; an
        // interstitial gives no reward entry.
        idle(1);
        assertEquals(List.of("show topon 5.0", "close topon"), shows);
    }

    @Test
    public void eachRoundAsksTheShownNetworkFirstThenTheConfiguredOrder() throws IOException {
        // Only AdMob fills during the init rounds, so it holds the only pooled interstitial when
        // the show happens.
        AdNetworks.FAILING.addAll(List.of("max", "topon"));
        Activity act = startAds();
        AdNetworks.FAILING.clear();
        AdNetworks.ECPM.put("topon", 9.0);
        assertEquals(1, is.showInterstitial(act, "pause", false, shows)); // AdMob's, the only one loaded
        idle(60); // the close starts the next round
        // The round after a show asks the network just shown first, then the others in the
        // configured order max, topon.
        assertEquals(List.of("admob", "max", "topon"), firstLoads());
        // Drops the first round's load lines so firstLoads sees only the next round.
        ShadowLog.clear();
        // TopOn's 9.0 ad is now the best pooled, so it is shown and moves to the front: topon,
        // then max and admob.
        assertEquals(1, is.showInterstitial(act, "pause", false, shows));
        idle(60);
        assertEquals(List.of("topon", "max", "admob"), firstLoads());
    }

    @Test
    public void aNewLoadDropsTheWaitingPollOfTheRoundBefore() throws IOException {
        Activity act = startAds();
        ShadowLog.clear();
        // A TInterImpl driven directly, outside IsManager, so its own loadIs calls are what is
        // logged.
        TInterImpl inter = new TInterImpl();
        inter.init("", false, 1);
        inter.loadIs(act);
        shadowOf(Looper.getMainLooper()).idle(); // the first poll waits out the interval
        // This second load starts while the first round's poll is still waiting, and that poll
        // must be dropped rather than run alongside.
        inter.loadIs(act);
        idle(60);
        // Expected: one request to each network from the first load, then only the second load's
        // full round of a request and three polls.
        List<String> expected = new ArrayList<>(List.of("max", "topon", "admob"));
        expected.addAll(rounds("max", "topon", "admob"));
        assertEquals(expected, loads());
    }

    /**
     * The first three load lines are one round's requests, one per network.
     */
    private static List<String> firstLoads() {
        return loads().subList(0, 3);
    }

    private static List<String> loads() {
        // Matches both "interstitial" and "Interstitial" lines that contain "load ", takes the
        // last word and keeps the part before the first '-' as the network name.
        return ShadowLog.getLogsForTag(AdNetworks.TAG).stream().filter(l -> l.msg.matches(".*nterstitial.*load .*"))
                .map(l -> l.msg.substring(l.msg.lastIndexOf(' ') + 1).split("-")[0]).toList();
    }

    @Test
    public void withEveryNetworkFailingThereIsNoInterstitial() throws IOException {
        // Every network fails during the init rounds.
        AdNetworks.FAILING.addAll(SingleRvManagerTest.ALL);
        Activity act = startAds();
        assertFalse(is.isInterStates());
        // 3101 is returned when no interstitial is pooled.
        assertEquals(3101, is.showInterstitial(act, "pause", false, shows));
    }

    @Test
    public void anInterstitialAtLeastAsGoodReplacesTheRewardVideoAndSharesTheShowTime() throws IOException {
        Activity act = startAds(); // MAX fills both types at 3.0: a tie
        // At a tie the interstitial takes the reward video's place: the only show logged below is
        // MAX's interstitial, yet the listener still gets the reward.
        assertEquals(1, SingleRvManager.getInstance().showRv(act, "bonus", shows));
        // The interstitial asked for straight after is refused with 3199, since the show just made
        // set the shared full-screen show time.
        assertEquals(3199, is.showInterstitial(act, "pause", false, new SingleRvManagerTest.Shows()));
        idle(1);
        assertEquals(List.of("show max 3.0", "reward max", "close max"), shows);
        // 21 is the length of "MAX interstitial show", which keeps the network, type and verb of
        // each show line.
        assertEquals(List.of("MAX interstitial show"), ShadowLog.getLogsForTag(AdNetworks.TAG).stream()
                .filter(l -> l.msg.contains(" show ")).map(l -> l.msg.substring(0, 21)).toList());
    }
}
