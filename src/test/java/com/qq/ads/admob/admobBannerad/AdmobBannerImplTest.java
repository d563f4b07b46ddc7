/*
 * Runs the AdMob banner against StandInServer and AdNetworks under Robolectric, recording each
 * listener callback as a string. A load made before the ads are initialized must add no view and
 * fire no callback. After initAds reports success, a load adds one AdView with the configured unit
 * and the requested background colour, and fires loaded, impression and LTV once each. A second
 * load sent before the first answer still yields one view and one set of callbacks, and hideBanner
 * removes the view.
 */
package com.qq.ads.admob.admobBannerad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;
import com.qq.ads.AllInitAdsImpl;
import com.qq.ads.admob.AdmobInitAdsImpl;
import com.qq.control.Interface.BannerAdListener;
import com.qq.control.QQSDKInit;
import com.qq.tools.obtainconfig.configBean.LtvBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.AdNetworks;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AdmobBannerImplTest {

    @Test
    public void bannerLoadsOnlyAfterAdsInitShowsTheViewInItsColourAndHides() throws Exception {
        // Init state, the list of started aggregators and AdNetworks are shared statics. Each is
        // reset before and after the test so that other tests do not see them.
        AdNetworks.reset();
        StandInServer server = new StandInServer(38517, new File("example/server"));
        server.start();
        try {
            QQSDKInit.instance().resetInit();
            AllInitAdsImpl.initializedAggregators.clear();
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            QQSDKInit.instance().init(activity);
            List<String> events = new ArrayList<>();
            AdmobBannerImpl banner = AdmobBannerImpl.instance();
            banner.setBannerListener(new BannerAdListener() {
                public void onClick() { events.add("click"); }
                public void onClose() { events.add("close"); }
                public void onFailed(String msg) { events.add("failed " + msg); }
                public void onImpression(LtvBean b) { events.add("impression " + b.getMediationType()); }
                public void onLoaded() { events.add("loaded"); }
                public void onAdUserLtv(LtvBean b) { events.add("ltv " + b.getMediationType()); }
            });
            FrameLayout container = new FrameLayout(activity);

            new AdmobInitAdsImpl(); // the shared AdMob init starts over, not yet done
            banner.loadBanner(activity, "", container, "bottom", "#ff0000");
            // Idling the main looper runs all posted work, so an empty container here means the
            // load was refused, not merely late.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(0, container.getChildCount());
            assertEquals(List.of(), events);

            boolean[] ready = {false};
            QQSDKInit.instance().initAds(activity, success -> ready[0] = success);
            // Polls for up to about ten seconds, idling the main looper on each round so that
            // callbacks posted to it can run.
            for (int i = 0; i < 100 && !ready[0]; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
            assertTrue(ready[0]);
            banner.loadBanner(activity, "", container, "bottom", "#ff0000");
            shadowOf(Looper.getMainLooper()).idle();
            AdView view = (AdView) container.getChildAt(0);
            assertEquals(1, container.getChildCount());
            assertEquals("admob-banner-unit", view.getAdUnitId());
            // The "#ff0000" argument becomes the AdView's background colour.
            assertEquals(Color.RED, ((ColorDrawable) view.getBackground()).getColor());
            assertEquals(List.of("loaded", "impression admob", "ltv admob"), events);

            events.clear();
            banner.loadBanner(activity, "", container, "bottom", null);
            banner.loadBanner(activity, "", container, "bottom", null); // a reload before the first answer
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(List.of("loaded", "impression admob", "ltv admob"), events);
            // The repeated load adds no second view, so the container keeps exactly one child.
            assertEquals(1, container.getChildCount());

            banner.hideBanner();
            assertEquals(0, container.getChildCount());
        } finally {
            server.stop();
            AdNetworks.reset();
            QQSDKInit.instance().resetInit();
        }
    }
}
