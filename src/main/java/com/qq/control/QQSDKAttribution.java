/*
 * Starts whichever attribution SDK is configured and records what it answers. Each init method
 * registers a callback that ends in onAttributionSuccess or onAttributionFailed. On success, the
 * id and channel are stored under the type key ("dk", "af", "tt", "adjust"), and the data is
 * forwarded to the caller's initAttributionResult. The getters read those maps for
 * attributionType, so they return null until the type is set and that SDK has answered.
 * initAfAttribution stores the Context that initFirebase and initFacebook later use, so those two
 * must follow it.
 */
package com.qq.control;

import android.app.Activity;
import android.content.Context;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.OnAttributionChangedListener;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.dk.attribution.DkAttribution;
import com.facebook.FacebookSdk;
import com.google.firebase.FirebaseApp;
import com.qq.control.Interface.initAttributionResult;
import com.qq.tools.Util_Loggers;
import com.tiktok.TikTokBusinessSdk;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Facade over the attribution SDKs (dk, af with Firebase and Facebook, tt, adjust). What each SDK
 * returns is kept per type; getAttributionId and getAttributionData answer for the type set by
 * setAttributionType (the first configured one).
 */
public class QQSDKAttribution {
    private static final String TAG = "QQSDKAttribution";
    /**
     * Each check method looks one of these names up at runtime to tell whether that SDK is
     * packaged.
     */
    private static final String DK_CLASS_NAME = "com.dk.attribution.DkAttribution";
    private static final String AF_CLASS_NAME = "com.appsflyer.AppsFlyerLib";
    private static final String TT_CLASS_NAME = "com.tiktok.TikTokBusinessSdk";
    private static final String ADJUST_CLASS_NAME = "com.adjust.sdk.Adjust";
    private static QQSDKAttribution mInstance;

    /**
     * Empty until setAttributionType runs. No SDK stores under "", so both getters return null
     * before then.
     */
    private String attributionType = "";
    /**
     * Keyed by type. A later answer from the same SDK overwrites the earlier id.
     */
    private final Map<String, String> attributionIds = new HashMap<>();
    private final Map<String, String> attributionChannels = new HashMap<>();
    /**
     * Stays "" until AppsFlyer reports conversion data, then holds the whole conversion map as
     * JSON text.
     */
    private String afConversionData = "";
    /**
     * Set only by initAfAttribution; initFirebase and initFacebook pass on whatever it holds, null
     * included.
     */
    private Context mContext;

    public static QQSDKAttribution instance() {
        if (mInstance == null) {
            mInstance = new QQSDKAttribution();
        }
        return mInstance;
    }

    public void setAttributionType(String type) {
        this.attributionType = type;
    }

    public String getAttributionId() {
        return attributionIds.get(attributionType);
    }

    /**
     * The attribution channel (media source or network) that the SDK returned, null until it
     * answers.
     */
    public String getAttributionData() {
        return attributionChannels.get(attributionType);
    }

    public String getAfConversionData() {
        return afConversionData;
    }

    public boolean checkDkAttribution() {
        return hasClass(DK_CLASS_NAME);
    }

    public boolean checkAfAttribution() {
        return hasClass(AF_CLASS_NAME);
    }

    public boolean checkTTAttribution() {
        return hasClass(TT_CLASS_NAME);
    }

    public boolean checkAdjustAttribution() {
        return hasClass(ADJUST_CLASS_NAME);
    }

    /**
     * Class.forName also initializes the class when it is found; ClassNotFoundException means the
     * SDK is not in the build.
     */
    private boolean hasClass(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public void initDkAttribution(Context context, String dkDomain, initAttributionResult result) {
        DkAttribution.init(context, dkDomain, new DkAttribution.DkAttributionListener() {
            @Override
            public void onSuccess(String dkId, String channel) {
                // The dk channel is stored as the channel and also forwarded to the caller as
                // data.
                onAttributionSuccess("dk", dkId, channel, channel, result);
            }

            @Override
            public void onFailed(String msg) {
                onAttributionFailed("dk", msg, result);
            }
        });
    }

    public void startDkAttribution(Activity activity) {
        DkAttribution.start(activity);
    }

    public void initAfAttribution(Context context, String appKey, initAttributionResult result) {
        mContext = context;
        AppsFlyerLib.getInstance().init(appKey, new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                // The same JSON text is kept for getAfConversionData and forwarded to the caller
                // as data.
                afConversionData = new JSONObject(conversionData).toString();
                Object mediaSource = conversionData.get("media_source");
                // media_source wins when present. For example, {af_status: Organic} with no
                // media_source gives "Organic". If both keys are missing, String.valueOf yields
                // the text "null".
                String channel = String.valueOf(mediaSource != null ? mediaSource : conversionData.get("af_status"));
                // The AppsFlyer UID is read with the stored context when the callback fires and
                // becomes the af id.
                onAttributionSuccess("af", AppsFlyerLib.getInstance().getAppsFlyerUID(mContext), channel, afConversionData, result);
            }

            @Override
            public void onConversionDataFail(String msg) {
                onAttributionFailed("af", msg, result);
            }
        }, context);
    }

    public void startAfAttribution(Activity activity) {
        AppsFlyerLib.getInstance().start(activity);
    }

    public void initFirebase() {
        // Uses the Context saved by initAfAttribution, so it must run after that call.
        FirebaseApp.initializeApp(mContext);
    }

    public void initFacebook() {
        // Same dependency on the Context saved by initAfAttribution.
        FacebookSdk.sdkInitialize(mContext);
    }

    public void initTTAttribution(Context context, String appKey, initAttributionResult result) {
        TikTokBusinessSdk.TTConfig ttConfig = new TikTokBusinessSdk.TTConfig(context)
                .setAppId(context.getPackageName())
                .setTTAppId(appKey);
        TikTokBusinessSdk.initializeSdk(ttConfig, new TikTokBusinessSdk.TTInitCallback() {
            @Override
            public void success() {
                // TikTok's init returns no id or channel, so only the success is forwarded, with
                // "" as data. getAttributionId therefore stays null for "tt".
                onAttributionSuccess("tt", null, null, "", result);
            }

            @Override
            public void fail(int code, String msg) {
                // Code and message are joined with a space; for example, 3 and "bad key" give "3
                // bad key".
                onAttributionFailed("tt", code + " " + msg, result);
            }
        });
    }

    public void initAdjustAttribution(Context context, String appKey, initAttributionResult result) {
        // The environment is fixed to production.
        AdjustConfig adjustConfig = new AdjustConfig(context, appKey, AdjustConfig.ENVIRONMENT_PRODUCTION);
        adjustConfig.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {
                // The listener can fire again on later attribution changes, and each call
                // overwrites the stored adid and network.
                onAttributionSuccess("adjust", attribution.adid, attribution.network, attribution.network, result);
            }
        });
        Adjust.initSdk(adjustConfig);
    }

    private void onAttributionSuccess(String type, String id, String channel, String data, initAttributionResult result) {
        Util_Loggers.LogE(TAG, "Attribution " + type + " success id=" + id + " channel=" + channel);
        // A null id or channel keeps any earlier value instead of storing null; tt passes both as
        // null.
        if (id != null) {
            attributionIds.put(type, id);
        }
        if (channel != null) {
            attributionChannels.put(type, channel);
        }
        // The caller may pass a null result, in which case the answer is only stored and logged.
        if (result != null) {
            result.onAttributionSuccess(type, data);
        }
    }

    private void onAttributionFailed(String type, String msg, initAttributionResult result) {
        Util_Loggers.LogE(TAG, "Attribution " + type + " failed msg=" + msg);
        // Failures store nothing, so the getters keep whatever an earlier success left.
        if (result != null) {
            result.onAttributionFailed(type, msg);
        }
    }
}
