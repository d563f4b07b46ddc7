/*
 * Checks how StrategyConditions match a device and how AdStrategyEngine turns an AdStrategyConfig
 * into a request order, allowed channel levels, polling settings and placement ids. Configs are
 * written as JSON with single quotes, parsed by Gson and installed through the static
 * AdStrategyEngine.setConfig. The config in place before a test is saved and put back after it.
 * Each device comes from the device helper, with "google" and SDK version "9.1" fixed.
 */
package com.qq.tools.strategy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StrategyRulesTest {
    /**
     * Read when the test object is built, before the test changes the static config.
     */
    private final AdStrategyConfig saved = AdStrategyEngine.getConfig();
    private final AdStrategyEngine engine = new AdStrategyEngine();

    @After
    public void restore() {
        AdStrategyEngine.setConfig(saved);
    }

    private static <T> T parse(String json, Class<T> type) {
        // Turns every ' into " so the JSON fits in Java strings without escapes; no value may
        // therefore contain an apostrophe.
        return new Gson().fromJson(json.replace('\'', '"'), type);
    }

    private static StrategyConditions.DeviceInfo device(float mem, String region, String app, boolean newUser) {
        return StrategyConditions.DeviceInfo.create(mem, region, "google", app, "9.1", newUser);
    }

    @Test
    public void conditionsMatchMemoryRangeVersionOperatorsAndRegionOrNewUser() {
        // [4-8) includes 4 and excludes 8, so 4 and 7.9 match and 8 does not.
        StrategyConditions mem = parse("{'memory':['[4-8)']}", StrategyConditions.class);
        assertTrue(mem.match(device(4f, "US", "1.0", false)));
        assertTrue(mem.match(device(7.9f, "US", "1.0", false)));
        assertFalse(mem.match(device(8f, "US", "1.0", false)));
        // With ']' in place of ')' the range does not match even 5.
        assertFalse(parse("{'memory':['[4-8]']}", StrategyConditions.class).match(device(5f, "US", "1.0", false)));

        // Versions compare part by part as numbers: 1.10 satisfies >=1.10 and 1.9 does not, which
        // is the opposite of a string compare.
        StrategyConditions atLeast = parse("{'app_version':['>=1.10']}", StrategyConditions.class);
        assertTrue(atLeast.match(device(4f, "US", "1.10", false)));
        assertFalse(atLeast.match(device(4f, "US", "1.9", false)));
        // Both keys must hold: 1.99 is below 2 and 2.0 is not. The device SDK 9.1 equals 9.1.0, so
        // missing parts count as zero.
        StrategyConditions below = parse("{'app_version':['<2'], 'sdk_version':['=9.1.0']}", StrategyConditions.class);
        assertTrue(below.match(device(4f, "US", "1.99", false)));
        assertFalse(below.match(device(4f, "US", "2.0", false)));

        // Region compares without regard to case, and is_new_user is joined to it by or: US
        // matches, a new user in DE matches, an existing user in DE does not.
        StrategyConditions regionOrNew = parse("{'region':['us'],'is_new_user':'true'}", StrategyConditions.class);
        assertTrue(regionOrNew.match(device(4f, "US", "1.0", false)));
        assertTrue(regionOrNew.match(device(4f, "DE", "1.0", true)));
        assertFalse(regionOrNew.match(device(4f, "DE", "1.0", false)));
    }

    @Test
    public void withoutAMatchingStrategyTheEngineUsesItsDefaults() {
        // The only strategy targets inter, so a reward query finds no match.
        AdStrategyEngine.setConfig(parse("{'ad_strategies':[{'ad_type':['inter'],'strategy':{"
                + "'preferred_aggregator':['admob'],'placement_mapping':{'admob':'x'}}}]}", AdStrategyConfig.class));
        StrategyConditions.DeviceInfo d = device(4f, "US", "1.0", false);
        // Defaults: order max, topon, admob; levels 1 to 3; 3 polls and 60 second timeouts per
        // network; a 5 second interval; and no placement id.
        assertEquals(List.of("max", "topon", "admob"), engine.getRequestOrder("reward", d));
        assertEquals(List.of(1, 2, 3), engine.getAllowedChannelLevels("reward", d));
        Map<String, Object> polling = engine.getPollingStrategy("reward", d);
        assertEquals(Map.of("max", 3, "topon", 3, "admob", 3), polling.get("polling_counts"));
        assertEquals(Map.of("max", 60, "topon", 60, "admob", 60), polling.get("timeouts"));
        assertEquals(5, polling.get("polling_interval"));
        assertNull(engine.getPlacementId("reward", "admob", d));
    }

    @Test
    public void firstMatchingStrategyGivesOrderTiersPollingAndPlacements() {
        // Of three reward strategies, the first needs memory below 2 and fails for 4, and the
        // second has no conditions and wins, so the third is never reached.
        AdStrategyEngine.setConfig(parse("{'ad_strategies':["
                + "{'ad_type':['reward'],'conditions':{'memory':['[0-2)']},'strategy':{'preferred_aggregator':['topon']}},"
                + "{'ad_type':['reward'],'strategy':{'preferred_aggregator':['AdMob','MAX'],'ad_channels_level':[2],"
                + "'polling_counts':[5],'timeouts':[30],'polling_interval':9,'placement_mapping':{'admob':'admob-remote'}}},"
                + "{'ad_type':['reward'],'strategy':{'preferred_aggregator':['max']}}]}", AdStrategyConfig.class));
        StrategyConditions.DeviceInfo d = device(4f, "US", "1.0", false);
        // Aggregator names are lower-cased, so AdMob, MAX becomes admob, max.
        assertEquals(List.of("admob", "max"), engine.getRequestOrder("reward", d));
        assertEquals(List.of(2), engine.getAllowedChannelLevels("reward", d));
        Map<String, Object> polling = engine.getPollingStrategy("reward", d);
        // polling_counts and timeouts pair with the preferred list by position: admob takes 5 and
        // 30, while max, which has no entry, and topon, which is not preferred, keep 3 and 60.
        assertEquals(Map.of("admob", 5, "max", 3, "topon", 3), polling.get("polling_counts"));
        assertEquals(Map.of("admob", 30, "max", 60, "topon", 60), polling.get("timeouts"));
        assertEquals(9, polling.get("polling_interval"));
        // Asking with "AdMob" finds the 'admob' key, so the aggregator is matched without regard
        // to case; max has no mapping and gives null.
        assertEquals("admob-remote", engine.getPlacementId("reward", "AdMob", d));
        assertNull(engine.getPlacementId("reward", "max", d));
    }
}
