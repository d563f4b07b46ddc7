/*
 * Coordinates SDK startup: config and A/B test loading, analytics, attribution, ads, and
 * server-side verification of purchases. A single shared instance holds callbacks and context,
 * while static flags stop each init step from running twice; resetInit clears most of them. In CN
 * builds, initAttribution and initAds called before the OAID callback only set a delay flag, and
 * that callback reruns them, so initAnalytics, which registers it through initOaid, has to run
 * first. purchaseVerification posts a JSON payload with retries and reports the outcome to
 * analytics, the game engine bridge and an optional listener.
 */
package com.qq.control;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qq.control.Interface.InitAdsResult;
import com.qq.control.Interface.InitOaidResult;
import com.qq.control.Interface.initAttributionResult;
import com.qq.control.adsmanager.InitManager;
import com.qq.control.config.ABTest;
import com.qq.control.http.HttpManager;
import com.qq.tools.AdsCallbackCenter;
import com.qq.tools.ToolsUtil;
import com.qq.tools.Util_Loggers;
import com.qq.tools.Util_WorkExecutor;
import com.qq.tools.constant.CommonConstants;
import com.qq.tools.gruoptest.HttpConfigManager;
import com.qq.tools.gruoptest.abBean.Config;
import com.qq.tools.obtainconfig.configBean.Ads;
import com.qq.tools.obtainconfig.configBean.AdsList;
import com.qq.tools.obtainconfig.configBean.Attribution;
import com.qq.tools.obtainconfig.configBean.AttributionList;
import com.qq.tools.obtainconfig.configBean.ConfigurationList;
import com.qq.tools.obtainconfig.configBean.Thinking;
import com.qq.tools.savedata.Util_CommPrefers;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QQSDKInit {
    /**
     * Caches the first configured attribution type in lower case; getDefaultAttributionType fills
     * it once and returns it unchanged after that, because any nonempty value is returned before
     * the config is read.
     */
    String attType = "";
    private static final String TAG = "InitControl";
    /**
     * Static, so they are shared across the process rather than per object; isDelayInitAtt and
     * isDelayInitAds record a call that came before the OAID callback in a CN build, and
     * isOaidCallBack records that the callback has fired.
     */
    private static boolean isInitAnalytics = false, isInitAtt = false, isDelayInitAtt = false, isInitAds = false, isInitCfg = false, isDelayInitAds = false, isOaidCallBack = false;
    private static boolean isDkInit = false, isAfInit = false, isTTInit = false, isAdjustInit = false;

    private Context mContext;
    private InitAdsResult mInitAdsResult;
    private initAttributionResult mAttributionResult;
    private static final String INVOKE_OFFER_CLASS_NAME = "com.game.google.utils.RoUpUtil.OfferSwConfig";
    public static final String coreVer = "9";
    InitAbTestHttpResult mInitAbTestHttpResult;
    private PurchaseVerificationListener purchaseVerificationListener;
    /**
     * Holds the last non-null activity passed to initAds; a later call with null, such as the
     * rerun from the OAID callback, keeps the earlier activity.
     */
    public WeakReference<Activity> mRefAct;

    /**
     * Creates the shared instance on first use and returns the same object afterwards; static code
     * such as reportResult reaches the purchase listener through it.
     */
    public static QQSDKInit instance() {
        if (QQSDKInitInstance == null) {
            QQSDKInitInstance = new QQSDKInit();
        }
        return QQSDKInitInstance;
    }

    private static QQSDKInit QQSDKInitInstance;

    /**
     * Called from the handler that init registers, after ABTest reports success or failure, so it
     * must be set before that result arrives to be notified.
     */
    public void setAbTestHttpListener(InitAbTestHttpResult mInitAbTestHttpResult) {
        this.mInitAbTestHttpResult = mInitAbTestHttpResult;
    }

    public interface InitAbTestHttpResult {
        void onAbTestSuccess();

        void onAbTestFailed();
    }

    /**
     * Lets init, initAnalytics, initAttribution and initAds run again; isAdjustInit, both delay
     * flags and isOaidCallBack keep their values.
     */
    public void resetInit() {
        isInitCfg = false;
        isInitAnalytics = false;
        isInitAtt = false;
        isInitAds = false;
        isDkInit = false;
        isAfInit = false;
        isTTInit = false;
    }

    public void init(Context context) {
        initThinkingManagerInstance();
        Util_CommPrefers.init(context);

        // The flag is set before any work, so a second call only logs, even if the first call
        // stopped partway.
        if (!isInitCfg) {
            isInitCfg = true;
            // The handler is registered before ToolsUtil.initConfig runs below.
            ABTest.instance().setInitAbTestResult(new HttpConfigManager.InitAbTestResult() {
                @Override
                public void initAbTestSuccess() {
                    if (mInitAbTestHttpResult != null) {
                        mInitAbTestHttpResult.onAbTestSuccess();
                    }
                    // On success the group is polled, and when online earning is on, offer_ keys
                    // from the test config are forwarded through sendOfferData.
                    ABTest.instance().pollGroup();
                    if (ConfigurationList.getJsonRootBean().getIsOnlineEarning()) {
                        sendOfferData();
                    }
                }

                @Override
                public void initAbTestFailed() {
                    if (mInitAbTestHttpResult != null) {
                        mInitAbTestHttpResult.onAbTestFailed();
                    }
                    // Fallback order on failure: the saved network A/B data first, then the saved
                    // default data; pollGroup runs only for whichever first parses as a JSON
                    // object, and if neither does, only errors are logged and no group is polled.
                    String jsonObject = Util_CommPrefers.getAbNetworkData();
                    if (ABTest.instance().isJsonObject(jsonObject)) {
                        ABTest.instance().loadTestDataFromJson(jsonObject);
                        ABTest.instance().pollGroup();
                    } else {
                        Util_Loggers.LogE("ABTest local network json invalid: " + jsonObject);
                        String jsonObjectDefault = Util_CommPrefers.getAbPicData();
                        if (ABTest.instance().isJsonObject(jsonObjectDefault)) {
                            ABTest.instance().loadTestDataFromJson(jsonObjectDefault);
                            ABTest.instance().pollGroup();
                        } else {
                            Util_Loggers.LogE("ABTest local json invalid: " + jsonObjectDefault);
                        }
                    }
                }
            });
            ToolsUtil.initConfig(context);
            // CN builds start loading the OAID here; initOaid later registers the callback that
            // releases delayed attribution and ads.
            if (ConfigurationList.getJsonRootBean().isCn()) {
                QQSDKOaid.instance().loadMsaOaId();
            }
        } else {
            Util_Loggers.LogE(TAG, "SDK configuration already initialized, will not execute a second time");
        }
    }

    /**
     * Only logs when the analytics check fails; init carries on either way.
     */
    private void initThinkingManagerInstance() {
        if (!QQSDKAnalytics.instance().checkAnalytics())
            Util_Loggers.LogE(TAG, "Data warehouse SDK not integrated or configuration abnormal, please check integration.");
    }

    public void setReasonFlag(int flag) {
        QQSDKAnalytics.instance().setReasonFlag(flag);
    }

    /**
     * isInitAnalytics becomes true only when the tracking config passes its check, so a failed check
     * lets a later call try again. initOaid runs even when tracking is not configured, so CN
     * attribution and ads can still be released.
     */
    public void initAnalytics() {
        if (!isInitAnalytics) {
            Thinking thinking = ConfigurationList.getJsonRootBean().getThinking();
            if (ConfigurationList.checkEventTracking(thinking)) {
                QQSDKAnalytics.instance().setSdkVersion(QQSDKVer.ver);
                // The attribution type from the first configured entry is handed to the
                // attribution module before the analytics SDK starts.
                QQSDKAttribution.instance().setAttributionType(getDefaultAttributionType());
                // App id and URL are trimmed of surrounding spaces; the app name is passed as it
                // is.
                QQSDKAnalytics.instance().initThinkingData(ToolsUtil.getApplication(), thinking.getAppName(), thinking.getAppId().trim(), thinking.getUrl().trim());
                isInitAnalytics = true;
            }
            initOaid();
        } else {
            Util_Loggers.LogE(TAG, "Data warehouse already initialized, will not execute a second time");
        }
    }

    /**
     * Returns the cached type, or else the first list entry's type in lower case, for example "AF"
     * becomes "af"; when the attribution config fails its check or the list is empty it returns ""
     * and, since "" is not cached, the next call reads the config again.
     */
    private String getDefaultAttributionType() {
        if (!TextUtils.isEmpty(attType)) {
            return attType;
        }
        Attribution attribution = ConfigurationList.getJsonRootBean().getAttribution();
        if (ConfigurationList.checkAttribution(attribution)) {
            List<AttributionList> mAttribution = attribution.getList();
            if (mAttribution.size() > 0) {
                attType = mAttribution.get(0).getType().toLowerCase(Locale.ROOT);
            }
        }
        return attType;
    }

    /**
     * Non-CN builds register nothing here, since their attribution and ads never wait. The
     * callback sets isOaidCallBack before rerunning the delayed steps with null, so they reuse the
     * context, activity and callbacks saved by the earlier calls.
     */
    private void initOaid() {
        if (ConfigurationList.getJsonRootBean().isCn()) {
            QQSDKOaid.instance().initOAID(new InitOaidResult() {
                @Override
                public void onOaIdSuccess() {
                    isOaidCallBack = true;
                    if (isDelayInitAtt) {
                        initAttribution(null);
                    }
                    if (isDelayInitAds) {
                        initAds(null);
                    }

                }
            });
        }
    }

    /**
     * In CN builds before the OAID callback, only isDelayInitAtt is set. Otherwise every list
     * entry is started by its type, so several providers can run side by side; isInitAtt becomes
     * true once any one starts, and if none does, a later call tries again.
     */
    public void initAttribution(Context mContext) {
        if (!isInitAtt) {
            // A null context keeps the one saved earlier, which is how the OAID rerun works.
            if (mContext != null) {
                this.mContext = mContext;
            }
            if (isOaidCallBack || !ConfigurationList.getJsonRootBean().isCn()) {
                Attribution attribution = ConfigurationList.getJsonRootBean().getAttribution();
                if (ConfigurationList.checkAttribution(attribution)) {
                    List<AttributionList> mAttribution = attribution.getList();
                    for (int i = 0; i < mAttribution.size(); i++) {
                        // This local shadows the attType field, so the cached default type is not
                        // changed here.
                        String attType = mAttribution.get(i).getType().toLowerCase(Locale.ROOT);
                        switch (attType) {
                            // DK needs a nonempty domain, while the other three types need a
                            // nonempty app key; the value is trimmed before use.
                            case "dk":
                                if (!TextUtils.isEmpty(mAttribution.get(i).getDkDomain())) {
                                    if (QQSDKAttribution.instance().checkDkAttribution()) {
                                        QQSDKAttribution.instance().initDkAttribution(this.mContext, mAttribution.get(i).getDkDomain().trim(), mAttributionResult);
                                        isDkInit = true;
                                        isInitAtt = true;
                                    } else {
                                        Util_Loggers.LogE(TAG, "Dk attribution SDK not integrated, please check integration.");
                                    }
                                } else {
                                    Util_Loggers.LogE(TAG, "Dk configuration parameters are incorrect, please check and reconfigure before initialization.");
                                }

                                break;
                            case "af":
                                if (!TextUtils.isEmpty(mAttribution.get(i).getAppKey())) {
                                    // AF and Adjust also need a GP build; without one the same
                                    // "not integrated" message is logged.
                                    if (QQSDKAttribution.instance().checkAfAttribution() && ConfigurationList.getJsonRootBean().isGp()) {
                                        QQSDKAttribution.instance().initAfAttribution(this.mContext, mAttribution.get(i).getAppKey().trim(), mAttributionResult);
                                        // Firebase and Facebook are started only together with AF.
                                        QQSDKAttribution.instance().initFirebase();
                                        QQSDKAttribution.instance().initFacebook();
                                        isAfInit = true;
                                        isInitAtt = true;
                                    } else {
                                        Util_Loggers.LogE(TAG, "AF attribution SDK not integrated, please check integration.");
                                    }
                                } else {
                                    Util_Loggers.LogE(TAG, "AF configuration parameters are incorrect, please check and reconfigure before initialization.");
                                }
                                break;
                            case "tt":
                                if (!TextUtils.isEmpty(mAttribution.get(i).getAppKey())) {
                                    if (QQSDKAttribution.instance().checkTTAttribution()) {
                                        QQSDKAttribution.instance().initTTAttribution(this.mContext, mAttribution.get(i).getAppKey().trim(), mAttributionResult);
                                        isTTInit = true;
                                        isInitAtt = true;
                                    } else {
                                        Util_Loggers.LogE(TAG, "TT attribution SDK not integrated, please check integration.");
                                    }
                                } else {
                                    Util_Loggers.LogE(TAG, "TT configuration parameters are incorrect, please check and reconfigure before initialization.");
                                }
                                break;
                            case "adjust":
                                if (!TextUtils.isEmpty(mAttribution.get(i).getAppKey())) {
                                    if (QQSDKAttribution.instance().checkAdjustAttribution() && ConfigurationList.getJsonRootBean().isGp()) {
                                        QQSDKAttribution.instance().initAdjustAttribution(this.mContext, mAttribution.get(i).getAppKey().trim(), mAttributionResult);
                                        isAdjustInit = true;
                                        isInitAtt = true;
                                    } else {
                                        Util_Loggers.LogE(TAG, "Adjust attribution SDK not integrated, please check integration.");
                                    }
                                } else {
                                    Util_Loggers.LogE(TAG, "Adjust configuration parameters are incorrect, please check and reconfigure before initialization.");
                                }
                                break;
                            default:
                                // Unknown types are logged with the type appended and skipped; the
                                // loop goes on to the next entry.
                                Util_Loggers.LogE(TAG, "Attribution configuration parameters are incorrect"+attType);
                                break;
                        }
                    }
                } else {
                    Util_Loggers.LogE(TAG, "Attribution configuration not integrated, will not initialize.");
                }
            } else {
                // The context is already saved above, so the rerun from the OAID callback can pass
                // null.
                isDelayInitAtt = true;
            }
        } else {
            Util_Loggers.LogE(TAG, "Attribution has already been initialized, so it will not be executed a second time.");
        }
    }

    public void initAttribution(Context context, initAttributionResult result) {
        // Stored before the attempt so the delayed rerun hands the same callback to the provider.
        this.mAttributionResult = result;
        initAttribution(context);
    }

    /**
     * Only AF and DK have a start step; TT and Adjust started in initAttribution need nothing more
     * here.
     */
    public void startAttribution(Activity activity) {
        if (!isInitAtt) {
            Util_Loggers.LogE(TAG, "Attribution not initialized, please call attribution initialization first and then activate at the appropriate time.");
        } else {
            if (isAfInit) {
                QQSDKAttribution.instance().startAfAttribution(activity);
            }
            if (isDkInit) {
                QQSDKAttribution.instance().startDkAttribution(activity);
            }
        }
    }

    public void initAds(Activity activity, InitAdsResult mInitAdsResult) {
        // Kept for the delayed rerun and for the repeat-call path, which reports true to it.
        this.mInitAdsResult = mInitAdsResult;
        initAds(activity);
    }

    public void initAds(Activity activity) {
        if (activity != null) {
            mRefAct = new WeakReference<>(activity);
        }
        if (!isInitAds) {
            // Same gate as attribution: in CN builds ads wait for the OAID callback.
            if (isOaidCallBack || !ConfigurationList.getJsonRootBean().isCn()) {


                // A ready remote value for sdk_cfg_ads_list other than "[]" is parsed as a list of
                // AdsList and, when it has entries, replaces the local ads list.
                String str = getRemoteValue("sdk_cfg_ads_list");
                if (instance().checkReady(str) && !"[]".equals(str.trim())) {
                    List<AdsList> data = new Gson().fromJson(str, new TypeToken<List<AdsList>>() {
                    }.getType());
                    if (data != null && data.size() > 0) {
                        ConfigurationList.getJsonRootBean().getAds().setList(data);
                    }
                }


                Ads ads = ConfigurationList.getJsonRootBean().getAds();
                if (ads != null && ads.getIsEnable()) {

                    AdsList adsList = new AdsList();
                    String abName = ads.getAbName();
                    Map<String, AdsList> adsByType = new HashMap<>();

                    // Keys are lower-cased types; a later entry with the same type overwrites an
                    // earlier one, and after the loop adsList is the last entry.
                    for (int i = 0; i < ads.getList().size(); i++) {
                        adsList = ads.getList().get(i);
                        String adType = adsList.getType().toLowerCase(Locale.ROOT);
                        adsByType.put(adType, adsList);
                    }
                    // With a gromore entry, the A/B value for abName, defaulting to a, selects the
                    // sigmob entry when it is b and the gromore entry otherwise.
                    if (adsByType.containsKey("gromore")) {
                        if (QQSDKAds.instance().getAdsAB(abName, CommonConstants.ABNums.a) == CommonConstants.ABNums.b) {
                            adsList = adsByType.get("sigmob");
                        } else {
                            adsList = adsByType.get("gromore");
                        }
                    } else if (ToolsUtil.getChannelOpen()) {
                        for (AdsList channelAdsList : ads.getList()) {
                            if (channelAdsList.getChannel().equals(ToolsUtil.getChannelName())) {
                                adsList = channelAdsList;
                                break;
                            }
                        }
                    } else {
                        adsList = ads.getList().get(0);
                    }
                    if (ConfigurationList.checkAds(adsList)) {
                        // The auto-load flags reach QQSDKAds before its init call below.
                        Map<String, Object> map = new HashMap<>();
                        map.put("isRvAutoLoaded", ads.isRvAutoLoaded());
                        map.put("isInAutoLoaded", ads.isInAutoLoaded());
                        map.put("isSpAutoLoaded", ads.isSpAutoLoaded());
                        map.put("interLoadType", ads.getInterLoadType());

                        QQSDKAds.instance().setAdsDefaultLoaded(map);
                        // The chosen entry's reward id is saved to preferences.
                        Util_CommPrefers.saveAdRewardId(adsList.getRewardId());

                        if (this.mInitAdsResult != null) {
                            QQSDKAds.instance().init(mRefAct.get(), this.mInitAdsResult);
                        } else {
                            QQSDKAds.instance().init(mRefAct.get());
                        }
                        // Set only after the chosen entry passes checkAds, so a failed check lets
                        // a later call retry.
                        isInitAds = true;
                        QQSDKAds.instance().setInitAds(true);
                    } else {
                        Util_Loggers.LogE(TAG, "Configuration read exception, please check configuration file.");
                    }
                } else {
                    Util_Loggers.LogE(TAG, "Ad configuration not integrated, will not initialize.");
                }
            } else {
                isDelayInitAds = true;
            }
        } else {
            // A repeat call reports success to the stored callback at once instead of starting ads
            // again.
            if (mInitAdsResult != null) {
                mInitAdsResult.initAdResult(true);
            }
            Util_Loggers.LogE(TAG, "Ads already initialized, will not execute a second time");
        }
    }


    public void setUnityLogLevel(int logLevel) {
        // The level is sent to the engine bridge as a decimal string.
        AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.SetLogLevel.toString(), String.valueOf(logLevel));
    }

    public interface PurchaseVerificationListener {
        void onPurchaseVerificationResult(String code, int orderType, String msg);
    }

    public void setPurchaseVerificationListener(PurchaseVerificationListener purchaseVerificationListener) {
        this.purchaseVerificationListener = purchaseVerificationListener;
    }

    /**
     * Elapsed-realtime stamp of the latest request; it is reset before every retry too, so a
     * reported duration covers only the last attempt.
     */
    private static long requestTime;

    public static long getRequestTime() {
        return requestTime;
    }

    /**
     * Builds the payload, logs it as a task event wrapped in a one-element array, then posts it;
     * the token goes through ToolsUtil.stringEncode, userId is added only when nonempty, and a
     * JSONException is rethrown unchecked.
     */
    public void purchaseVerification(String product_id, String token, int order_type, String app_remark, String user_id) {
        Util_Loggers.LogE("product_id===" + product_id + "，order_type" + order_type);
        requestTime = ToolsUtil.getElapsedRealtime();
        JSONArray mAffJsonArray = new JSONArray();
        JSONObject paramsJson = new JSONObject();
        try {
            paramsJson.put("productId", product_id);
            paramsJson.put("packageName", ToolsUtil.getPackageName());
            paramsJson.put("token", ToolsUtil.stringEncode(token));
            paramsJson.put("attributionType", getDefaultAttributionType());
            paramsJson.put("attributionId", QQSDKAttribution.instance().getAttributionId());
            paramsJson.put("afAttribution", QQSDKAttribution.instance().getAfConversionData());
            paramsJson.put("orderType", order_type);
            paramsJson.put("distinctId", QQSDKAnalytics.instance().getDistinctId());
            paramsJson.put("appVersion", ToolsUtil.getVersionName());
            paramsJson.put("appRemark", app_remark);
            paramsJson.put("androidId", ToolsUtil.getAndroidId());
            paramsJson.put("imei", ToolsUtil.getIMEI());
            paramsJson.put("uploadType", AdsCallbackCenter.isUnity() ? "UNITY" : "NATIVE");
            if (!TextUtils.isEmpty(user_id)) {
                paramsJson.put("userId", user_id);
            }

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        Util_Loggers.LogE("purchaseVerification params===" + paramsJson.toString());
        mAffJsonArray.put(paramsJson);
        QQSDKAnalytics.instance().logTaskEvent("purchaseVerification", mAffJsonArray.toString());
        PostIAP(product_id, paramsJson);
    }

    /**
     * Failed attempts post the same payload again after 5 seconds on the worker executor, with the
     * same callback, so its retry counts hold across attempts.
     */
    private void PostIAP(String product_id, JSONObject paramsJson) {
        Callback callback = new Callback() {
            // The two counters are kept apart: up to 10 retries after network failures and up to 3
            // after non-200 responses, so one purchase makes at most 1 + 10 + 3 = 14 attempts.
            int retryonFailureHttpCount = 0;
            int retryonResponseHttpCount = 0;
            // Lets the delayed Runnable enqueue this same callback object again.
            final Callback self = this;

            @Override
            public void onFailure(Call call, IOException e) {
                Util_Loggers.LogE("onFailure data===" + e + "error" + e.toString());
                if (retryonFailureHttpCount < 10) {
                    retryonFailureHttpCount++;
                    Util_WorkExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            requestTime = ToolsUtil.getElapsedRealtime();
                            // A clone is enqueued because an OkHttp Call can be executed only
                            // once.
                            call.clone().enqueue(self);
                        }
                    }, 5, TimeUnit.SECONDS);
                } else {
                    // After the first try and 10 retries all fail on the network, the result is
                    // code -9999 with the exception message; the order type is read back from the
                    // payload.
                    reportResult(product_id, paramsJson.optInt("orderType"), false, -9999, e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String message = response.message();
                int code = response.code();
                // Any code but 200 counts as a failure; the fourth such response is reported with
                // its code and HTTP message.
                if (code != 200) {
                    if (retryonResponseHttpCount < 3) {
                        retryonResponseHttpCount++;
                        Util_WorkExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                requestTime = ToolsUtil.getElapsedRealtime();
                                call.clone().enqueue(self);
                            }
                        }, 5, TimeUnit.SECONDS);
                    } else {
                        reportResult(product_id, paramsJson.optInt("orderType"), false, code, message);
                    }
                } else {
                    // Only a 200 response reads the body, which is passed on as the message with
                    // success true.
                    String remoteData = response.body().string();
                    Util_Loggers.LogE("onResponse body ===" + remoteData);
                    reportResult(product_id, paramsJson.optInt("orderType"), true, code, remoteData);
                }
            }
        };
        // The first attempt is sent here; retries go through the callback.
        HttpManager.getSingleInstance().getApi(paramsJson).enqueue(callback);
    }

    /**
     * state carries the HTTP code, or -9999 after network failures, as a string; the map is sent
     * as JSON with the IapCallback method name.
     */
    private static void sendPayResultMessage(String product_id, int state, String msg) {
        Map<String, Object> payResultJson = new HashMap<>();
        payResultJson.put("platform", "android");
        payResultJson.put("product_id", product_id);
        payResultJson.put("state", String.valueOf(state));
        payResultJson.put("message", msg);
        String gsonStr = new Gson().toJson(payResultJson);
        AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.IapCallback.toString(), gsonStr);

    }

    /**
     * Duration is divided by 1000 for the event, for example 2500 becomes 2.5. A JSON error is
     * swallowed, and the event is then sent with an empty array. The result then goes to the game
     * engine and to the listener set by setPurchaseVerificationListener.
     */
    private static void reportResult(String product_id, int order_type, boolean success, int code, String remoteData) {
        // Time since the last attempt was sent, in milliseconds.
        long duration = ToolsUtil.getElapsedRealtime() - getRequestTime();
        Util_Loggers.LogE("reportResult" + success + "code" + code + "msg" + remoteData + "duration" + duration);
        JSONArray mAffJsonArray = new JSONArray();
        JSONObject paramsJson = new JSONObject();
        try {
            paramsJson.put("code", code);
            paramsJson.put("msg", remoteData);
            paramsJson.put("duration", duration / 1000.0F);
            mAffJsonArray.put(paramsJson);
        } catch (Exception e) {
        }
        QQSDKAnalytics.instance().logTaskEventWithPage("iap", "content", "result", success, mAffJsonArray.toString());
        sendPayResultMessage(product_id, code, remoteData);
        // The method is static, so the listener is reached through the shared instance.
        if (instance().purchaseVerificationListener != null) {
            instance().purchaseVerificationListener.onPurchaseVerificationResult(String.valueOf(code), order_type, remoteData);
        }
    }

    public void setInitNewABResult(HttpConfigManager.InitAbTestResult initAbTestResult) {
        // Hands the handler to the same ABTest setter that init uses for its own handler.
        if (ABTest.instance() != null) {
            ABTest.instance().setInitAbTestResult(initAbTestResult);

        }
    }

    public String getAB(String key) {

        // Returns the text form of the A/B value for the key.
        return ABTest.instance().getAB(key).toString();
    }

    public String getRemoteValue(String key) {
        return ABTest.instance().getRemoteConfigValue(key);
    }

    public String getRemoteConfigValueWithAB(String key, String key1) {
        return ABTest.instance().getRemoteConfigValueWithAB(key, key1);
    }

    public boolean checkReady(String key) {
        return ABTest.instance().checkReady(key);
    }

    /**
     * The string must name an ABNums constant, for example "b" gives ABNums.b; empty text gives
     * noset, and an unknown name is logged and also gives noset.
     */
    public void changeAbResult(String key, String value) {
        CommonConstants.ABNums result = CommonConstants.ABNums.noset;
        try {
            if (!TextUtils.isEmpty(value))
                result = CommonConstants.ABNums.valueOf(value);
        } catch (Exception e) {
            Util_Loggers.LogE("Invalid AB value: " + value);
        }
        changeAbResult(key, result);
    }

    public void changeAbResult(String key, CommonConstants.ABNums value) {
        ABTest.instance().changeAbResult(key, value);
    }

    /**
     * Collects every config key starting with "offer_" and its default value as text; with none it
     * returns at once, otherwise it calls the static RoUpUtil.OfferSwConfig(Map) by reflection,
     * and any exception, including a missing class, is only logged.
     */
    private void sendOfferData() {
        try {
            List<Config> config = HttpConfigManager.getTestConfigBean().getConfig();
            Map<String, String> value_data = new HashMap<>();
            for (Config itemConfig : config) {
                String key = itemConfig.getKey();
                if (key.startsWith("offer_")) {
                    value_data.put(key, itemConfig.getDefault_value().toString());
                }
            }
            if (value_data.isEmpty()) return;
            Class<?> clazz = Class.forName("com.game.google.utils.RoUpUtil");
            Method method = clazz.getMethod("OfferSwConfig", Map.class);
            method.invoke(null, value_data);
        } catch (Exception e) {
            Util_Loggers.LogE("abnormal reflection msg = " + e.getMessage());
        }
    }


    public void setADNAppId(String adNetworkName, String keyId, String keyKey, String keySecret) {
        // Passes the network name and its three key values straight to InitManager.
        InitManager.getInstance().setADNAppId(adNetworkName, keyId, keyKey, keySecret);

    }

    public void startCoCosCallback() {
        // Turns on Cocos callbacks in AdsCallbackCenter.
        AdsCallbackCenter.setCocosCallBackOpen(true);

    }

}
