/*
 * Checks the bid uplift given to a cached ad that has gone unshown for some load rounds. The first
 * test drives the reward manager through AdNetworks and reads the bid for each channel. The second
 * test feeds AXMHelper configs directly, with a defaults case of 2 rounds and 20 %.
 */
package com.qq.ads;

import static com.qq.control.reward.SingleRvManagerTest.idle;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.qq.control.reward.SingleRvManager;
import com.qq.control.reward.SingleRvManagerTest;

import java.io.IOException;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AdNetworks;

@RunWith(RobolectricTestRunner.class)
public class AXMManagerTest {

    /**
     * Every bid is asked for the reward type and the same MAX unit, so only the channel changes
     * the answer; -1 marks a channel with no eligible bid.
     */
    private static double bid(String channel) {
        return AXMManager.getBidIfEligibleAndClear("reward", "max-reward-unit", channel);
    }

    @Test
    public void bidRisesOnceTheMaxRewardWentUnshownForTwoRounds() throws IOException {
        AdNetworks.reset();
        AdNetworks.FAILING.addAll(SingleRvManagerTest.ALL);
        Activity act = SingleRvManagerTest.startAds(); // round 1 loads nothing
        AdNetworks.FAILING.clear();
        assertEquals(-1, bid("CHANNEL_TOPON"), 0); // no TopOn reward cached
        SingleRvManager rv = SingleRvManager.getInstance();
        rv.loadReward(act, null); // round 2: MAX caches its 3.0 ad, the best
        idle(60);
        assertEquals(3.6, bid("CHANNEL_MAX"), 1e-9); // count 2 reached the threshold: +20 %
        assertEquals(-1, bid("CHANNEL_PANGLE"), 0);
        assertEquals(1, rv.showRv(act, "s", null)); // shows MAX; its close starts round 1 again
        idle(60);
        assertEquals(3.0, bid("CHANNEL_MAX"), 1e-9);
    }

    @Test
    public void thresholdAndPercentComeFromTheChannelThenTheAdTypeThenTheDefaults() throws Exception {
        AXMHelper none = new AXMHelper(null); // threshold 2, 20 %
        assertEquals(10.0, none.getBidWithAggregation("reward", "max", 1, 10.0), 1e-9);
        assertEquals(12.0, none.getBidWithAggregation("reward", "max", 2, 10.0), 1e-9);
        AXMHelper partial = new AXMHelper(new JSONObject("{\"axm_strategy\":{"
                + "\"reward\":{\"no_show_threshold\":3,\"ecpm_increase_percent\":50},"
                + "\"aggregation\":{\"max\":{\"reward\":{\"ecpm_increase_percent\":10}}}}}"));
        // The max channel entry gives only a percent, so the threshold of 3 still comes from the
        // reward entry and count 2 gets no uplift. At count 3 the channel's 10 % turns 10.0 into
        // 11.0.
        assertEquals(10.0, partial.getBidWithAggregation("reward", "max", 2, 10.0), 1e-9);
        assertEquals(11.0, partial.getBidWithAggregation("reward", "max", 3, 10.0), 1e-9);
        // TopOn has no channel entry, so both values come from the reward entry: 10.0 plus 50 %
        // gives 15.0.
        assertEquals(15.0, partial.getBidWithAggregation("reward", "topon", 3, 10.0), 1e-9);
        // There is neither an inter entry nor a max/inter entry, so the defaults apply: count 2
        // meets the threshold of 2, and 20 % turns 10.0 into 12.0.
        assertEquals(12.0, partial.getBidWithAggregation("inter", "max", 2, 10.0), 1e-9);
        AXMHelper off = new AXMHelper(new JSONObject("{\"axm_strategy\":{\"enabled\":false}}"));
        // With enabled set to false no uplift is applied, even at count 5.
        assertEquals(10.0, off.getBidWithAggregation("reward", "max", 5, 10.0), 1e-9);
    }
}
