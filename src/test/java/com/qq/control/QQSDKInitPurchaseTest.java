/*
 * Checks that QQSDKInit.purchaseVerification posts a purchase to a local StandInServer on port
 * 38517 and passes the server's answer to the listener set by setPurchaseVerificationListener, as
 * "code orderType body". The first test swaps servers between two purchases so that it sees both
 * an unpaid and a paid answer. It also reads the server's own log lines under tag "StandIn" to
 * check what was posted. The second test answers every post with 503 and waits for the single
 * error report. Each test calls resetInit before init on the instance from QQSDKInit.instance().
 */
package com.qq.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class QQSDKInitPurchaseTest {
    /**
     * Held so stop() can shut down whichever server the test started last, including the one
     * swapped in partway through.
     */
    private StandInServer server;

    @After
    public void stop() {
        // Null when a test never started a StandInServer, as in the 503 test, which runs its own
        // HttpServer.
        if (server != null) server.stop();
    }

    @Test
    public void verificationAnswerReachesListenerAndEngine() throws Exception {
        (server = new StandInServer(38517, new File("example/server"))).start();
        QQSDKInit sdk = QQSDKInit.instance();
        sdk.resetInit();
        sdk.init(RuntimeEnvironment.getApplication());
        // A blocking queue lets the test wait, up to a timeout, for an answer that arrives through
        // the listener.
        BlockingQueue<String> answers = new LinkedBlockingQueue<>();
        sdk.setPurchaseVerificationListener((code, orderType, msg) -> answers.add(code + " " + orderType + " " + msg));

        sdk.purchaseVerification("gems_100", "token", 2, "remark", "user-1");
        String answer = answers.poll(10, TimeUnit.SECONDS);
        // Expects status 200, the order type 2 that was passed in, and a JSON body with paid false
        // that names gems_100. The answer itself is the failure message.
        assertTrue(answer, answer != null && answer.startsWith("200 2 {") && answer.contains("\"paid\":false") && answer.contains("gems_100"));
        // The server's log must show the QQSDKCallback.IapCallback text and the non-empty user id
        // user-1 from the post.
        assertTrue(logs().contains("QQSDKCallback.IapCallback"));
        assertTrue(logs().contains("\"userId\":\"user-1\""));

        server.stop();
        (server = new StandInServer(38517, new File("example/server")) {
            @Override
            protected boolean isPaid(JsonObject payload) {
                return true;
            }
        }).start();
        // Drops the first purchase's log lines so the userId check below sees only the second
        // post.
        ShadowLog.reset();
        // With an empty user id, the posted body must carry no userId key at all.
        sdk.purchaseVerification("gems_100", "token", 1, "remark", "");
        answer = answers.poll(10, TimeUnit.SECONDS);
        assertTrue(answer, answer != null && answer.startsWith("200 1 {") && answer.contains("\"paid\":true"));
        assertTrue(logs().contains("POST /pay/verify {") && !logs().contains("userId"));
    }

    @Test
    public void serverErrorIsReportedOnceTheRetriesRunOut() throws Exception {
        // A plain JDK HttpServer on loopback at the same port; it answers PAY_PATH with 503 and no
        // body (length -1).
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 38517), 0);
        failing.createContext(StandInServer.PAY_PATH, exchange -> {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        failing.start();
        try {
            QQSDKInit sdk = QQSDKInit.instance();
            sdk.resetInit();
            sdk.init(RuntimeEnvironment.getApplication());
            BlockingQueue<String> answers = new LinkedBlockingQueue<>();
            sdk.setPurchaseVerificationListener((code, orderType, msg) -> answers.add(code + " " + orderType));
            // Only the final failure reaches the listener, so exactly one "503 2" is expected; the
            // 30 second wait covers the retry delays.
            sdk.purchaseVerification("gems_100", "token", 2, "remark", "");
            // the first post and its 3 retries, 5 seconds apart
            assertEquals("503 2", answers.poll(30, TimeUnit.SECONDS));
        } finally {
            // stop(0) closes at once, freeing the port for the next test.
            failing.stop(0);
        }
    }

    /**
     * Joins every message logged under tag "StandIn" with newlines, so the tests can check for
     * substrings.
     */
    private static String logs() {
        StringBuilder all = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StandIn")) all.append(item.msg).append('\n');
        return all.toString();
    }
}
