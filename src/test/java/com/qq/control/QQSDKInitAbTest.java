/*
 * Exercises the A/B download that init starts, with StandInServer on port 38517 and the result
 * reported to a listener as "success" or "failed". Each test begins as a new process: the ABTest
 * singleton is cleared by reflection, the preferences are reopened and the init state is reset.
 * The checks cover the served data, the fallback first to the saved copy and then to the packaged
 * copy, and a server that keeps failing. They also cover an answer dropped once the listener is
 * cleared, and groups that persist across processes.
 */
package com.qq.control;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.qq.control.config.ABTest;
import com.qq.tools.savedata.Util_CommPrefers;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class QQSDKInitAbTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private final QQSDKInit sdk = QQSDKInit.instance();
    private StandInServer server;
    private String heard;

    /** A fresh process: ABTest reads the saved groups once per process. */
    @Before
    public void newProcess() throws Exception {
        Field f = ABTest.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        Util_CommPrefers.init(app);
        sdk.resetInit();
        heard = "";
        sdk.setAbTestHttpListener(new QQSDKInit.InitAbTestHttpResult() {
            public void onAbTestSuccess() { heard = "success"; }
            public void onAbTestFailed() { heard = "failed"; }
        });
    }

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    private void initFrom(File folder) throws Exception {
        // The server starts only once per test, so later calls keep serving the folder given
        // first; editing the files in that folder is what changes the answer.
        if (server == null) (server = new StandInServer(38517, folder)).start();
        initAndAwaitAnswer();
    }

    private void initAndAwaitAnswer() throws Exception {
        sdk.init(app);
        // up to 30 s: server errors are retried 3 times, 5 s apart
        for (int i = 0; i < 600 && heard.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void initLoadsTheServedAbData() throws Exception {
        initFrom(new File("example/server"));
        assertEquals("success", heard);
        assertEquals("hello from cg.json", sdk.getRemoteValue("remote_welcome"));
        assertEquals("b", sdk.getAB("sdk_banner_collapsible"));
        assertEquals("hello from cg.json, group b", sdk.getRemoteConfigValueWithAB("remote_welcome", "sdk_banner_collapsible"));
    }

    @Test
    public void failedDownloadFallsBackToSavedThenPackagedData() throws Exception {
        File dir = tmp.newFolder();
        new File(dir, "cg.json").createNewFile(); // an empty answer is a failed download
        // The saved copy of an earlier download is what getRemoteValue reads while the download
        // fails.
        Util_CommPrefers.saveAbNetworkData("{\"config\":[{\"key\":\"remote_welcome\",\"default_value\":\"saved\"}]}");
        initFrom(dir);
        assertEquals("failed", heard);
        assertEquals("saved", sdk.getRemoteValue("remote_welcome"));

        Files.writeString(new File(dir, "cg.json").toPath(), "{\"config\":\"not a list\"}"); // nor a body that does not map
        newProcess();
        initFrom(dir);
        assertEquals("failed", heard);
        assertEquals("saved", sdk.getRemoteValue("remote_welcome"));

        // With only "[]" saved, the values below come from the packaged A/B data instead.
        Util_CommPrefers.saveAbNetworkData("[]");
        new File(dir, "cg.json").delete(); // a 404 is a failed download too
        newProcess();
        initFrom(dir);
        assertEquals("failed", heard);
        assertEquals("hello from the packaged A/B data", sdk.getRemoteValue("remote_welcome"));
        assertEquals("a", sdk.getAB("sdk_ab_setmuted"));
    }

    @Test
    public void aServerErrorEndsInFailureOnceTheRetriesRunOut() throws Exception {
        // This loopback server answers every request with 503 and no body, so every retry fails as
        // well.
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 38517), 0);
        failing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        failing.start();
        try {
            initAndAwaitAnswer();
        } finally {
            failing.stop(0);
        }
        assertEquals("failed", heard);
    }

    @Test
    public void anAnswerPostedBeforeTheListenerIsClearedIsDropped() throws Exception {
        (server = new StandInServer(38517, new File("example/server"))).start();
        sdk.init(app);
        // Waits up to ten seconds until the main looper has queued work, which is taken as the
        // answer having been posted but not yet delivered.
        for (int i = 0; i < 200 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(50);
        }
        // Clearing the listener before idling must keep that queued answer from reaching it.
        sdk.setInitNewABResult(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", heard);
    }

    @Test
    public void groupsSettleOnceAndOverridesLast() throws Exception {
        load("{'config':[{'key':'t1','groups':{'b':100}},{'key':'t2','groups':{'a':100}}]}");
        assertEquals("b", sdk.getAB("t1"));
        assertEquals("a", sdk.getAB("t2"));
        // In the first process t1 and t2 settle on their only group and t2 is then overridden to
        // b. t3 gets two overrides, although no config lists it.
        sdk.changeAbResult("t2", "b");
        sdk.changeAbResult("t3", "a");
        sdk.changeAbResult("t3", "zz");

        // After the new process the config offers t1 only group a, yet its saved b holds, and so
        // does t2's override. t3 and an unknown key read "noset", and an unknown remote value
        // reads "".
        newProcess();
        load("{'config':[{'key':'t1','groups':{'a':100}},{'key':'t2','groups':{'a':100}}]}");
        assertEquals("b", sdk.getAB("t1"));
        assertEquals("b", sdk.getAB("t2"));
        assertEquals("noset", sdk.getAB("t3"));
        assertEquals("noset", sdk.getAB("unknown"));
        assertEquals("", sdk.getRemoteValue("unknown"));
    }

    private static void load(String json) {
        // Single quotes keep the JSON readable in the tests and are turned into double quotes
        // here; pollGroup follows every load, before any getAB check.
        ABTest.instance().loadTestDataFromJson(json.replace('\'', '"'));
        ABTest.instance().pollGroup();
    }
}
