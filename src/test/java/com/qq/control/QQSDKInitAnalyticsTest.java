/*
 * Checks the analytics, attribution and engine-callback paths of QQSDKInit by reading the log. SDK
 * classes record what they are asked to do under the tag StandIn, and refusals appear under
 * InitControl. setUp starts StandInServer on port 38517 and runs init on the application. The
 * config helper edits the root configuration so that a test can switch a flag such as isGp or
 * isCn, or replace the attribution list. The logs helper joins all messages of one tag.
 */
package com.qq.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qq.control.Interface.initAttributionResult;
import com.qq.tools.AdsCallbackCenter;
import com.qq.tools.obtainconfig.configBean.ConfigurationList;
import com.qq.tools.obtainconfig.configBean.JsonRootBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class QQSDKInitAnalyticsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final QQSDKInit sdk = QQSDKInit.instance();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        (server = new StandInServer(38517, new File("example/server"))).start();
        sdk.resetInit();
        sdk.init(app);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void analyticsStartsWithConfigValuesAndLogsEvents() throws Exception {
        sdk.initAnalytics();
        sdk.setReasonFlag(7);
        BlockingQueue<String> answers = new LinkedBlockingQueue<>();
        // Each answer code goes into a queue, so the check below can wait up to ten seconds for
        // the reply from another thread.
        sdk.setPurchaseVerificationListener((code, orderType, msg) -> answers.add(code));
        sdk.purchaseVerification("gems_100", "token", 1, "", "");
        assertEquals("200", answers.poll(10, TimeUnit.SECONDS));
        String logs = logs("StandIn");
        assertTrue(logs.contains("sharedInstance appId=example-thinking-app-id serverUrl=http://127.0.0.1:38517/thinking"));
        assertTrue(logs.contains("{\"app_name\":\"qq_example\",\"sdk_version\":\"" + QQSDKVer.ver + "\"}"));
        // The reason flag set earlier shows up as reason_flag in the purchaseVerification event,
        // and a separate iap event is tracked as well.
        assertTrue(logs.contains("track purchaseVerification {") && logs.contains("\"reason_flag\":7"));
        assertTrue(logs.contains("track iap {"));
    }

    @Test
    public void attributionStartsEachConfiguredType() {
        List<String> results = new ArrayList<>();
        sdk.initAttribution(app, new initAttributionResult() {
            public void onAttributionSuccess(String type, String data) { results.add(type); }
            public void onAttributionFailed(String type, String msg) { results.add(type + " failed"); }
        });
        // The activity is built but not set up. After one idle, the three configured types report
        // success in the order tt, af, dk.
        sdk.startAttribution(Robolectric.buildActivity(Activity.class).get());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[tt, af, dk]", results.toString());
        String logs = logs("StandIn");
        assertTrue(logs.contains("DkAttribution.init domain=http://127.0.0.1:38517/dk"));
        assertTrue(logs.contains("AppsFlyerLib.init devKey=example-af-key"));
        assertTrue(logs.contains("FirebaseApp.initializeApp") && logs.contains("FacebookSdk.sdkInitialize"));
        assertTrue(logs.contains("ttAppId=example-tt-key"));
        assertFalse(logs.contains("Adjust"));
        assertTrue(logs("InitControl").contains("Adjust configuration parameters are incorrect"));
    }

    @Test
    public void perTypeChecksRefuseAndLaterCallRetries() {
        // AF and adjust carry keys, dk has an empty domain, and xx is not a known type.
        String list = "{'list':[{'type':'AF','appKey':'k'},{'type':'adjust','appKey':'k'},{'type':'dk','dkDomain':''},{'type':'xx'}]}";
        config("isGp", false, list);
        sdk.initAttribution(app);
        String refused = logs("InitControl");
        // With isGp false, AF and Adjust are refused as not integrated and the empty dk domain is
        // refused as bad parameters. xx gets the generic message with its type appended, and no
        // StandIn class logs an init.
        assertTrue(refused.contains("AF attribution SDK not integrated"));
        assertTrue(refused.contains("Adjust attribution SDK not integrated"));
        assertTrue(refused.contains("Dk configuration parameters are incorrect"));
        assertTrue(refused.contains("Attribution configuration parameters are incorrectxx"));
        assertFalse(logs("StandIn").contains("init"));

        // A refusal does not stick: with isGp true, the same list now starts AF and Adjust with
        // key k.
        config("isGp", true, list);
        sdk.initAttribution(app);
        assertTrue(logs("StandIn").contains("AppsFlyerLib.init devKey=k"));
        assertTrue(logs("StandIn").contains("Adjust.initSdk appToken=k"));
    }

    /** isOaidCallBack is never cleared, so only this test may take the OAID path. */
    @Test
    public void cnBuildStartsAttributionAndAdsOnlyAfterOaid() throws Exception {
        // With isCn true, neither attribution nor ads start right away; after one idle, ads have
        // not reported and Dk has not started.
        config("isCn", true, null);
        boolean[] adsUp = {false};
        sdk.initAttribution(app);
        sdk.initAds(Robolectric.buildActivity(Activity.class).setup().get(), success -> adsUp[0] = success);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(adsUp[0]);
        assertFalse(logs("StandIn").contains("DkAttribution.init"));

        // initAnalytics does not start Dk on its own. Within about five seconds the OAID answer is
        // logged as MdidSdkHelper OnSupport, and both ads and Dk have started.
        sdk.initAnalytics();
        assertFalse(logs("StandIn").contains("DkAttribution.init"));
        for (int i = 0; i < 100 && !adsUp[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(adsUp[0]);
        assertTrue(logs("StandIn").contains("MdidSdkHelper OnSupport"));
        assertTrue(logs("StandIn").contains("DkAttribution.init"));
    }

    @Test
    public void engineMessagesGoToUnityThenCocos() {
        // Before startCoCosCallback the log level goes to Unity; after it, level 4 goes to Cocos
        // through evalString and no longer reaches Unity.
        sdk.setUnityLogLevel(3);
        sdk.startCoCosCallback();
        try {
            sdk.setUnityLogLevel(4);
        } finally {
            // The Cocos path is switched off again so that later tests send to Unity.
            AdsCallbackCenter.setCocosCallBackOpen(false);
        }
        String logs = logs("StandIn");
        assertTrue(logs.contains("UnitySendMessage QQSDKCallback.SetLogLevel 3"));
        assertTrue(logs.contains("evalString QQSDKCallback.SetLogLevel(\"4\")"));
        assertFalse(logs.contains("SetLogLevel 4"));
    }

    private static void config(String flag, boolean value, String attribution) {
        // Going through a Gson tree lets the test set a top-level key by its JSON name and replace
        // the attribution list, then install the result as a new root bean.
        JsonObject root = new Gson().toJsonTree(ConfigurationList.getJsonRootBean()).getAsJsonObject();
        root.addProperty(flag, value);
        if (attribution != null) root.add("attribution", JsonParser.parseString(attribution.replace('\'', '"')));
        ConfigurationList.setJsonRootBean(new Gson().fromJson(root, JsonRootBean.class));
    }

    private static String logs(String tag) {
        StringBuilder all = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) all.append(item.msg).append('\n');
        return all.toString();
    }
}
