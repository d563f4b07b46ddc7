/*
 * Checks how initAds starts the ad networks from the remote strategy. setUp serves the example
 * config from StandInServer, runs init and waits for the A/B download, keeping the downloaded A/B
 * bean so that tearDown can put it back. Each test writes a strategy string into the A/B data
 * under rm_sdk_multi_aggregation_and_fine_grained and waits for initAds to report success. It then
 * checks consent, the order in which aggregators started, the ad unit ids and the logs.
 */
package com.qq.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;
import com.google.gson.Gson;
import com.qq.ads.AllInitAdsImpl;
import com.qq.ads.InitAdsImpl;
import com.qq.control.Interface.RewardAdLoadListener;
import com.qq.control.config.ABTest;
import com.qq.control.reward.SingleRvManager;
import com.qq.tools.gruoptest.HttpConfigManager;
import com.qq.tools.gruoptest.abBean.TestConfigBean;
import com.qq.tools.obtainconfig.configBean.ConfigurationList;
import com.qq.tools.obtainconfig.configBean.LtvBean;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.AdNetworks;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class QQSDKInitAdsTest {
    private StandInServer server;
    private TestConfigBean served;
    private Activity activity;

    /**
     * Idles the main looper and sleeps 100 ms per round, for up to 100 rounds or about ten
     * seconds, then fails if the condition still does not hold.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue(done.getAsBoolean());
    }

    @Before
    public void setUp() throws Exception {
        AdNetworks.reset();
        server = new StandInServer(38517, new File("example/server"));
        server.start();
        QQSDKInit.instance().resetInit();
        AllInitAdsImpl.initializedAggregators.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        boolean[] abLoaded = {false};
        QQSDKInit.instance().setAbTestHttpListener(new QQSDKInit.InitAbTestHttpResult() {
            public void onAbTestSuccess() { abLoaded[0] = true; }
            public void onAbTestFailed() { }
        });
        QQSDKInit.instance().init(activity);
        await(() -> abLoaded[0]);
        served = HttpConfigManager.getTestConfigBean();
    }

    @After
    public void tearDown() {
        server.stop();
        // Restores the bean kept in setUp, so that each test starts from the served A/B data.
        HttpConfigManager.setTestConfigBean(served);
        AdNetworks.reset();
        QQSDKInit.instance().resetInit();
    }

    /** Puts the remote strategy value into the A/B data, then runs initAds to initAdResult(true). */
    private void initAdsWithStrategy(String strategy) throws InterruptedException {
        // Gson turns the strategy into a quoted, escaped JSON string, so that it fits as one
        // default_value.
        ABTest.instance().loadTestDataFromJson("{\"config\":[{\"key\":\"rm_sdk_multi_aggregation_and_fine_grained\","
                + "\"default_value\":" + new Gson().toJson(strategy) + "}]}");
        boolean[] result = {false};
        QQSDKInit.instance().initAds(activity, success -> result[0] = success);
        await(() -> result[0]);
    }

    @Test
    public void initAdsRunsConsentFormThenNetworksInStrategyOrderWithItsPlacements() throws Exception {
        // Consent is made required here, so initAds has to run the consent form, and the status
        // reads OBTAINED afterwards.
        AdNetworks.consentRequired = true;
        initAdsWithStrategy(("{'ad_strategies':[{'ad_type':['reward','inter'],'strategy':{"
                + "'preferred_aggregator':['TopOn','Admob','Max'],'placement_mapping':{'max':'max-remote-unit'}}}]}")
                .replace('\'', '"'));
        assertEquals(ConsentInformation.ConsentStatus.OBTAINED,
                UserMessagingPlatform.getConsentInformation(activity).getConsentStatus());
        // The start order follows preferred_aggregator with the names lower-cased: TopOn, Admob
        // and Max become topon, admob and max.
        assertEquals(List.of("topon", "admob", "max"), AllInitAdsImpl.initializedAggregators);
        // The mapping names only max, so both ad types of the entry take max-remote-unit, while
        // AdMob keeps its reward unit from the config.
        assertEquals("max-remote-unit", InitAdsImpl.getMaxAdlistAdlist().getRewardId());
        assertEquals("max-remote-unit", InitAdsImpl.getMaxAdlistAdlist().getInterId());
        assertEquals("admob-reward-unit", InitAdsImpl.getAdmobAdlist().getRewardId());
    }

    @Test
    public void aConfigWithoutTopOnStartsTheOtherNetworks() throws Exception {
        Field topon = InitAdsImpl.class.getDeclaredField("toponAdlist"); // a fresh process
        topon.setAccessible(true);
        topon.set(null, null);
        // Clearing the cached TopOn list and removing the topon entry from the config leaves TopOn
        // without an app id, so only the other networks should start.
        ConfigurationList.getJsonRootBean().getAds().getList().removeIf(ads -> ads.getType().equals("topon"));
        initAdsWithStrategy("");
        String logs = ShadowLog.getLogs().stream().map(log -> log.msg).collect(Collectors.joining("\n"));
        assertTrue(logs.contains("AppLovinSdk.initialize") && logs.contains("MobileAds.initialize"));
        assertTrue(logs.contains("TOPON APPID cannot be empty") && !logs.contains("ATSDK.init"));
        List<String> loaded = new ArrayList<>();
        SingleRvManager.getInstance().loadReward(activity, new RewardAdLoadListener() {
            public void onLoaded(LtvBean b, int code) { loaded.add(b.getMediationType()); }
            public void onLoadFailed(String error, int code) { }
        });
        // Sixty seconds of main-looper time let each remaining network answer the reward load.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(loaded.toString(), loaded.containsAll(List.of("max", "admob")));
    }

    @Test
    public void malformedRemoteStrategyFallsBackToTheDefaultOrder() throws Exception {
        // ad_type is a string where a list is expected, so the strategy is not used; the default
        // order and max-reward-unit apply.
        initAdsWithStrategy("{\"ad_strategies\":[{\"ad_type\":\"reward\"}]}");
        assertEquals(List.of("max", "topon", "admob"), AllInitAdsImpl.initializedAggregators);
        assertEquals("max-reward-unit", InitAdsImpl.getMaxAdlistAdlist().getRewardId());
    }
}
