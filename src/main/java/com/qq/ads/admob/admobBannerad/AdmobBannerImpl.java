package com.qq.ads.admob.admobBannerad;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.qq.ads.InitAdsImpl;
import com.qq.ads.admob.AdmobInitAdsImpl;
import com.qq.control.Interface.BannerAdListener;
import com.qq.control.Interface.IBannerAd;
import com.qq.control.QQSDKInit;
import com.qq.tools.Util_Loggers;
import com.qq.tools.internal.Util_Density;
import com.qq.tools.obtainconfig.configBean.LtvBean;

import java.lang.ref.WeakReference;
import java.util.UUID;

/**
 * Wraps one AdMob AdView at a time, reached through instance(). Events go to mBannerListener only
 * when one is set; otherwise they are only logged.
 */
public class AdmobBannerImpl implements IBannerAd {
    public BannerAdListener mBannerListener;

    private static AdmobBannerImpl Instance = null;
    private ViewGroup mBannerContainer;
    private AdView adView = null;
    private WeakReference<Activity> mRefAct;
    private String mBannerId;
    private AdValue mAdValue;
    private String mColorString = "#ffffff";

    @Override
    public void setBannerListener(BannerAdListener listener) {
        mBannerListener = listener;
    }

    @Override
    public void loadBanner(Activity context, String bannerId, ViewGroup container, String position, String color) {

        // When the SDK is not initialized, this only starts a retry and returns. Nothing here
        // queues the load, so the caller must call loadBanner again later.
        if (!AdmobInitAdsImpl.instance().isInitialized()) {
            AdmobInitAdsImpl.instance().retryInitialization(context);
            return;
        }
        mRefAct = new WeakReference<>(context);
        // The bannerId argument is not used. The id comes from the configured ad list, and the
        // re-posted call below passes that id.
        this.mBannerId = InitAdsImpl.getAdmobAdlist().getBannerId();
        mBannerContainer = container;
        Util_Loggers.LogE("bannerid===" + mBannerId);

        // AdView must be built and attached on the main thread. Off it, the whole call is
        // re-posted to the UI thread and repeats the setup above there.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            context.runOnUiThread(() -> loadBanner(context, mBannerId, mBannerContainer, position, color));
            return;
        }
        // A null or empty color keeps the previous value, which starts as "#ffffff". The value
        // persists across calls and is parsed again in onAdLoaded.
        if (!TextUtils.isEmpty(color)) {
            mColorString = color;
        }
        // A reload replaces the previous view, which is destroyed so that it reports no more.
        if (adView != null) {
            adView.destroy();
        }
        adView = new AdView(context);
        // The size is computed before the view is attached, so it uses the container's current
        // width.
        adView.setAdSize(getAdSize(context));
        adView.setAdUnitId(mBannerId);
        adView.setAdListener(adListener);
        adView.setOnPaidEventListener(onPaidEventListener);

        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }

        // With a null container the ad still loads but is never attached, here or in onAdLoaded.
        if (mBannerContainer != null) {
            mBannerContainer.removeAllViews();
            FrameLayout.LayoutParams lytp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lytp.gravity = Gravity.CENTER_HORIZONTAL;
            adView.setLayoutParams(lytp);
            adView.setBackgroundColor(Color.parseColor(mColorString));
            mBannerContainer.addView(adView);
        }
        // The request is issued only after the view is placed, so onAdLoaded always finds adView
        // set.
        loadAd(position);
    }

    /**
     * Lazily creates the shared instance on the first call.
     */
    public static AdmobBannerImpl instance() {
        if (Instance == null) {
            Instance = new AdmobBannerImpl();
        }
        return Instance;
    }

    AdListener adListener = new AdListener() {
        @Override
        public void onAdClicked() {
            Util_Loggers.LogE("Banner ad clicked...");
            if (mBannerListener != null) {
                mBannerListener.onClick();
            }

        }

        @Override
        public void onAdClosed() {
            Util_Loggers.LogE("Banner ad closed...");
            if (mBannerListener != null) {
                mBannerListener.onClose();
            }
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            Util_Loggers.LogE("Banner ad failed to load...");
            String error = "error code = " + loadAdError.getCode() + " msg = " + loadAdError.getMessage();

            if (mBannerListener != null) {
                mBannerListener.onFailed(error);
            }
        }

        @Override
        public void onAdImpression() {
            Util_Loggers.LogE("Banner ad impression...");

            // The impression bean carries only network, format and currency. Revenue arrives
            // separately through onPaidEvent.
            LtvBean ltvBean = new LtvBean("admob", "banner", "USD");
            if (mBannerListener != null) {
                mBannerListener.onImpression(ltvBean);
            }
        }

        @Override
        public void onAdLoaded() {
            Util_Loggers.LogE("Banner ad loaded successfully...");
            if (mBannerListener != null) {
                mBannerListener.onLoaded();
            }
            // Re-attaches the loaded view. Its old parent is emptied and the container is cleared
            // before adding it, so adView is the container's only child. An exception here is
            // reported as onFailed after onLoaded has already fired, so a listener can see both
            // for one load.
            try {
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeAllViews();
                }
                if (mBannerContainer != null) {
                    mBannerContainer.removeAllViews();
                    FrameLayout.LayoutParams lytp = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    lytp.gravity = Gravity.CENTER_HORIZONTAL;
                    adView.setLayoutParams(lytp);
                    adView.setBackgroundColor(Color.parseColor(mColorString));
                    mBannerContainer.addView(adView);
                }
            } catch (Exception e) {
                Util_Loggers.LogE("Banner loading failed" + e.getMessage());
                if (mBannerListener != null) {
                    mBannerListener.onFailed(e.getMessage());
                }
            }
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            Util_Loggers.LogE("System calls onAdOpened() method when ad opens and overlays the screen.");
        }

        // A swipe-gesture click is reported as a normal click.
        @Override
        public void onAdSwipeGestureClicked() {
            Util_Loggers.LogE("Banner ad onAdSwipeGestureClicked...");
            if (mBannerListener != null) {
                mBannerListener.onClick();
            }
        }
    };


    private OnPaidEventListener onPaidEventListener = new OnPaidEventListener() {
        /**
         * Revenue callback for a paid impression; reports the value and the assembled LTV data.
         * @param adValue
         */
        @Override
        public void onPaidEvent(AdValue adValue) {
            if (adValue != null) {
                mAdValue = adValue;
                AdmobInitAdsImpl.AdRevenueListener adRevenueListener = AdmobInitAdsImpl.instance().getAdRevenueListener();
                if (adRevenueListener != null) {
                    adRevenueListener.onAdRevenue(mAdValue);
                }
                // Attribution data is read from the adView currently held. After hideBanner, or
                // before a new view has loaded, there is none to read.
                if (adView == null || adView.getResponseInfo() == null) {
                    return;
                }
                Util_Loggers.LogE("onPaidEvent====" + adView.getResponseInfo().getLoadedAdapterResponseInfo().toString());
                String networkName = AdmobInitAdsImpl.identifyAdNetwork(adView.getResponseInfo().getLoadedAdapterResponseInfo().getAdSourceInstanceName());
                Bundle credentials = adView.getResponseInfo().getLoadedAdapterResponseInfo().getCredentials();
                String adUnitId = adView.getAdUnitId();
                // Banners have no scene, so an empty scene string is passed.
                LtvBean bannerBean = AdmobInitAdsImpl.onAssembleData(credentials, networkName, adUnitId, mAdValue, "banner", "");

                AdmobInitAdsImpl.getAdRevenueJson(credentials, adUnitId, mAdValue, "banner", adView.getResponseInfo().getLoadedAdapterResponseInfo());

                if (mBannerListener != null) {
                    mBannerListener.onAdUserLtv(bannerBean);
                }
                Util_Loggers.LogE("Banner ad value networkName = " + networkName +
                        "adUnitId  = " + adUnitId +
                        "eCpm = " + bannerBean.getEcpm() +
                        " revenue = " + bannerBean.getRevenue());
            }
        }
    };

    /**
     * Anchored adaptive size from the container width (screen width if unmeasured); tablets use 640dp.
     */
    private AdSize getAdSize(Activity context) {
        Display display = context.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;
        // The container width is in pixels and is 0 before layout or when there is no container;
        // the screen width is used then. Example: 1080 px at density 2.75 gives 392.7, truncated
        // to 392 dp.
        float adWidthPixels = mBannerContainer != null ? mBannerContainer.getWidth() : 0;
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        // Tablets always request a 640 dp wide adaptive size, whatever the measured width.
        if (Util_Density.isPad(context)) {
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, 640);
        } else {
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, (int) (adWidthPixels / density));
        }
    }

    /**
     * Builds the banner request; collapsible extras are added only for AB group "b".
     *
     * @param position Collapsible vs non collapsible
     */
    private void loadAd(String position) {
        AdManagerAdRequest adRequest;
        // Collapsible extras are added only when the AB value is exactly "b". Any other value
        // sends a plain request.
        if (QQSDKInit.instance().getAB("sdk_banner_collapsible").equals("b")) {
            Bundle extras = new Bundle();
            extras.putString("collapsible", position);
            // A fresh UUID on every load makes each load a separate collapsible request.
            extras.putString("collapsible_request_id", UUID.randomUUID().toString());
            adRequest = new AdManagerAdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        } else {//default
            adRequest = new AdManagerAdRequest.Builder().build();
        }
        adView.loadAd(adRequest);
    }


    @Override
    public void hideBanner() {
        // Removes the view from mBannerContainer, then destroys and drops it.
        if (adView != null) {
            if (mBannerContainer != null) {
                mBannerContainer.removeView(adView);
            }
            adView.destroy();
            adView = null;
        }
    }
}
