/*
 * Checks three pieces of the lego package under Robolectric. FullscreenOverlapForwarder passes
 * onSuccess and onFailure through to the MaxFullscreenAdOverlapCallback it wraps.
 * UtilsPlatform.getInstance gives a UtilsAndroid whose measure returns the value of its last
 * supplier. CryptoSpecificationKt.decrypt throws a FortressException that names decrypt.
 */
package lego;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import lego.eris.FullscreenOverlapForwarder;
import lego.eris.MaxFullscreenAdOverlapCallback;
import lego.fortress.android.FortressException;
import lego.stringobfuscation.CryptoSpecificationKt;
import lego.utils.android.UtilsAndroid;
import lego.utils.platform.UtilsPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LegoTest {

    @Test
    public void forwarderPassesBothCallsOnUnchanged() {
        // Records each callback, so both the order of calls and the failure message are checked.
        List<String> calls = new ArrayList<>();
        FullscreenOverlapForwarder forwarder = new FullscreenOverlapForwarder(RuntimeEnvironment.getApplication(),
                new MaxFullscreenAdOverlapCallback() {
                    @Override
                    public void onSuccess() {
                        calls.add("success");
                    }

                    @Override
                    public void onFailure(String message) {
                        calls.add("failure:" + message);
                    }
                });
        forwarder.onSuccess();
        forwarder.onFailure("overlap at 3 s");
        assertEquals(List.of("success", "failure:overlap at 3 s"), calls);
    }

    @Test
    public void platformLoadsAndroidUtilsAndMeasureRunsTheBlock() {
        UtilsPlatform platform = UtilsPlatform.getInstance();
        assertTrue(platform instanceof UtilsAndroid);
        // The first two suppliers give a tag and a prefix; the result is the third supplier's
        // "done".
        assertEquals("done", platform.measure(() -> "tag", () -> "prefix", () -> "done"));
    }

    @Test
    public void decryptEndsInTheNativeFailure() {
        // Any return from decrypt fails the test; only a FortressException whose message contains
        // "decrypt" lets it pass.
        try {
            CryptoSpecificationKt.decrypt("x");
            fail("decrypt returned");
        } catch (FortressException e) {
            assertTrue(e.getMessage().contains("decrypt"));
        }
    }
}
