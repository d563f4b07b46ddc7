/*
 * Starts the mediation SDKs (MAX, TopOn, AdMob) in an order chosen by a remote strategy, and
 * reports back once one of them succeeds. setInitResult must come first: it parses the strategy,
 * creates the aggregator implementations in that order and wraps each one's success callback.
 * initAds then runs the Google consent check and calls initAdSdk from each callback path.
 * initAdSdk mutes if flagged, initializes each aggregator and swaps in strategy placement IDs;
 * initAds also hands the AXM bidding strategy to AXMManager. Success callbacks log the init
 * duration, and the first one fires the caller's InitResult.
 */
package com.qq.ads;

import android.app.Activity;
import android.text.TextUtils;

import com.anythink.core.api.ATAdInfo;
import com.applovin.sdk.AppLovinSdk;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.google.android.gms.ads.MobileAds;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.qq.ads.admob.AdmobInitAdsImpl;
import com.qq.ads.max.MaxInitAdsImpl;
import com.qq.ads.topon.ToponInitAdsImpl;
import com.qq.control.Interface.IInitAd;
import com.qq.control.Interface.InitResult;
import com.qq.control.QQSDKAds;
import com.qq.control.QQSDKAnalytics;
import com.qq.control.QQSDKAttribution;
import com.qq.control.QQSDKInit;
import com.qq.tools.ToolsUtil;
import com.qq.tools.Util_Loggers;
import com.qq.tools.constant.CommonConstants;
import com.qq.tools.internal.Util_DeviceInfo;
import com.qq.tools.obtainconfig.configBean.AdsList;
import com.qq.tools.obtainconfig.configBean.ConfigurationList;
import com.qq.tools.savedata.Util_CommPrefers;
import com.qq.tools.strategy.AdStrategyConfig;
import com.qq.tools.strategy.AdStrategyEngine;
import com.qq.tools.strategy.StrategyConditions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllInitAdsImpl implements IInitAd {

    public static AllInitAdsImpl instance;
    // 初始化的聚合商
    public static List<String> initializedAggregators = new ArrayList<>();

    public interface AdRevenueListener {
        void onAdRevenue(ATAdInfo atAdInfo);
    }
    public AdRevenueListener mAdRevenueListener;

    // 初始化聚合商的顺序
    public static List<String> initStrategies = new ArrayList<>();
    /**
     * Created lazily by createAggregatorImpl and kept in static fields for the process.
     * initializeAggregator skips a null implementation.
     */
    static IInitAd iInitAdMax;
    static IInitAd iInitAdTopon;
    static IInitAd iInitAdAdmob;
    // e.g. "max"/"admob"/"topon"
    private static String mInitPolymerization = "";
    // Allowed channel levels
    private static List<Integer> allowedTiers = new ArrayList<>();
    // Track initialization start time for each aggregator
    private static Map<String, Long> initStartTimeMap = new HashMap<>();
    private InitResult mInitResult;
    /**
     * Lowercase names of aggregators whose SDK reported success, with duplicates skipped. It is
     * only touched inside the synchronized methods.
     */
    private List<String> successfullyInitializedAggregators = new ArrayList<>();
    /**
     * Makes markAggregatorInitialized fire the caller's InitResult at most once.
     */
    private boolean hasTriggeredMainCallback = false;
    /**
     * Shared engine for the order and tier queries. replacePlacementIfNeeded builds its own
     * instance instead.
     */
    public static AdStrategyEngine engine = new AdStrategyEngine();
    /**
     * Parsed strategy handed to AdStrategyEngine. It falls back to the built-in default when the
     * remote value is missing or cannot be parsed.
     */
    private static AdStrategyConfig config;

    public static List<String> getInitializedAggregators() {
        return initializedAggregators;
    }

    public static String getmInitPolymerization() {
        return mInitPolymerization;
    }

    public static List<Integer> getAllowedTiers() {
        return allowedTiers;
    }

    public void setAdRevenueListener(AdRevenueListener adRevenueListener) {
        this.mAdRevenueListener = adRevenueListener;
    }

    public AdRevenueListener getAdRevenueListener() {
        return this.mAdRevenueListener;
    }

    /**
     * Fetch remote config for the adaptive strategy and build the engine.
     * Reads rm_sdk_multi_aggregation_and_fine_grained and falls back to defaults when not ready.
     */
    private void getConfigForInitialAds() {

        // The value is read once per call. checkReady decides both whether it is logged and
        // whether the default below replaces it.
        String multiConfig = QQSDKInit.instance().getRemoteValue("rm_sdk_multi_aggregation_and_fine_grained");
        if (QQSDKInit.instance().checkReady(multiConfig)) {
            Util_Loggers.LogE("SDK_MULTI_AGGREGATION_AND_FINE_GRAINED   multiConfig ============" + multiConfig);
        }
        // Default strategy: reward/inter use max -> topon -> admob. Also used when the remote value
        // does not parse.
        String defaultConfig = "{\n" +
                    "  \"ad_strategies\": [\n" +
                    "   {\n" +
                    "      \"ad_type\": [\"reward\",\"inter\"],\n" +
                    "      \"conditions\": {\n" +
                    "        \"memory\": [\"[0-28)\"],\n" +
                    "        \"region\": [\"\"],\n" +
                    "        \"channel\": [\"\"],\n" +
                    "        \"app_version\": [\"\"],\n" +
                    "        \"sdk_version\": [\"\"]\n" +
                    "      },\n" +
                    "      \"strategy\": {\n" +
                    "        \"preferred_aggregator\": [\"Max\",\"TopOn\",\"Admob\"],\n" +
                    "        \"ad_channels_level\": [1,2,3]\n" +
                    "      }\n" +
                    "    }\n" +
                    "  ]\n" +
                    "} ";
        // Remote values that are missing or not ready use the default, so parsing always starts
        // from some JSON.
        if (!QQSDKInit.instance().checkReady(multiConfig)) {
            multiConfig = defaultConfig;
        }

        // 将实时状态设置到 DeviceInfo（例如运行时设置用户属性、版本等）
        StrategyConditions.DeviceInfo.init(StrategyConditions.DeviceInfo.create(
                Util_DeviceInfo.getDeviceMemoryInGB(),
                ToolsUtil.getSystemCountry(),
                QQSDKAttribution.instance().getAttributionData(),
                ToolsUtil.getVersionName(),
                QQSDKAnalytics.instance().getSdkVersion(),
                Util_CommPrefers.getBoolean("IS_ABTEST_NEWUEER", true)));

        // Gson throws JsonSyntaxException on malformed JSON and returns null for empty input. Both
        // cases fall back to parsing the default string.
        Gson gson = new Gson();
        try {
            config = gson.fromJson(multiConfig, AdStrategyConfig.class);
        } catch (JsonSyntaxException e) {
            Util_Loggers.LogE("JSON parsing error: " + e.getMessage());
            config = null;
        }
        if (config == null) {
            config = gson.fromJson(defaultConfig, AdStrategyConfig.class);
        }
        AdStrategyEngine.setConfig(config);

        // Only the reward strategy is consulted; its order and channel tiers drive initialization
        // for every ad type. Device info must already be initialized above before these calls.
        List<String> requestOrder = engine.getRequestOrder("reward", StrategyConditions.DeviceInfo.get());
        allowedTiers = engine.getAllowedChannelLevels("reward", StrategyConditions.DeviceInfo.get());
        initStrategies = requestOrder;
        // initStrategies is replaced by the new list object. mInitPolymerization gets the
        // top-priority name, not the first name in the order.
        mInitPolymerization = getTopPriorityAggregator(requestOrder);
    }

    /**
     * Return the highest-priority aggregator from the ordered list.
     * Order: topon > max > admob > default.
     */
    private static String getTopPriorityAggregator(List<String> aggregators) {
        // Priority is fixed and not taken from list position. For [Max, TopOn, Admob], topon is
        // checked first and found, so topon is returned even though Max leads the list. Matching
        // ignores case, and the lowercase priority name is returned.
        String[] priorities = {"topon", "max", "admob"};

        for (String priority : priorities) {
            for (String aggregator : aggregators) {
                if (priority.equalsIgnoreCase(aggregator)) {
                    return priority;
                }
            }
        }

        // When none of the three names appears, the type of the first configured ads entry is
        // used.
        return ConfigurationList.getJsonRootBean().getAds().getList().get(0).getType();
    }

    /**
     * Records a start time, calls the SDK's initAds and adds the lowercase name to
     * initializedAggregators, then applies the strategy's placement IDs. Names already in the list
     * return early, so repeated passes over the order do not restart an SDK. The name is recorded
     * even when its implementation is null.
     */
    private static void initializeAggregator(String aggregator, Activity activity, String appKey) {
        if (initializedAggregators.contains(aggregator)) {
            return;
        }
        // reportInitDuration reads this start time back when that SDK's success callback arrives.
        initStartTimeMap.put(aggregator, ToolsUtil.getCurrentTimeMillis());
        Util_Loggers.LogE(aggregator + " start init and current time is: " + initStartTimeMap.get(aggregator));
        // Matching ignores case, so Max from the strategy initializes MAX. Names other than the
        // three are neither initialized nor recorded.
        switch (aggregator.toLowerCase(Locale.ROOT)) {
            case "max":
                if (iInitAdMax != null) iInitAdMax.initAds(activity, appKey);
                initializedAggregators.add("max");
                break;
            case "admob":
                if (iInitAdAdmob != null) iInitAdAdmob.initAds(activity, appKey);
                initializedAggregators.add("admob");
                break;
            case "topon":
                if (iInitAdTopon != null) iInitAdTopon.initAds(activity, appKey);
                initializedAggregators.add("topon");
                break;
        }
        replacePlacementIfNeeded(aggregator);
    }

    /**
     * Mute settings are applied before any SDK starts. With a strategy order, each name is tried
     * in that order; without one, the fallback is MAX, TopOn, AdMob.
     */
    private void initAdSdk(Activity activity, String appKey) {
        setMuted(activity);
        if (initStrategies != null && !initStrategies.isEmpty()) {
            for (String aggregator : initStrategies) {
                initializeAggregator(aggregator, activity, appKey);
            }
        } else {
            // No strategy order available: use the default order
            initializeAggregator("max", activity, appKey);
            initializeAggregator("topon", activity, appKey);
            initializeAggregator("admob", activity, appKey);
        }
    }

    @Override
    public void initAds(Activity activity, String appKey) {

        // Each callback path, including a failed EU lookup and a failed consent update, ends in
        // initAdSdk. Only the REQUIRED status waits for the consent form to close first.
        GoogleMobileAdsConsentManager consentManager = new GoogleMobileAdsConsentManager(activity);
        consentManager.checkIfInEurope(activity, new GoogleMobileAdsConsentManager.EuropeCheckCallback() {
            @Override
            public void onResult(boolean isInEurope) {
                if (isInEurope) {
                    Util_Loggers.LogE("Detected EU");
                    consentManager.requestConsentInfoUpdate(null, new GoogleMobileAdsConsentManager.ConsentCallback() {
                        @Override
                        public void onConsentSuccess() {
                            int consentStatus = consentManager.getConsentInformation().getConsentStatus();
                            // Any status other than REQUIRED, such as obtained or not required,
                            // starts the SDKs at once.
                            if (consentStatus == ConsentInformation.ConsentStatus.REQUIRED) {
                                Util_Loggers.LogE("User hasn't made selection, attempting to load and show");
                                consentManager.loadAndShowConsentForm(activity, new GoogleMobileAdsConsentManager.FormCallback() {
                                    @Override
                                    public void onFormClosed() {
                                        Util_Loggers.LogE("Popup closed");
                                        AllInitAdsImpl.this.initAdSdk(activity, appKey);
                                    }
                                });
                            } else {
                                Util_Loggers.LogE("User consent");
                                AllInitAdsImpl.this.initAdSdk(activity, appKey);
                            }
                        }

                        @Override
                        public void onConsentFail(FormError formError) {
                            Util_Loggers.LogE("Update form info failed");
                            AllInitAdsImpl.this.initAdSdk(activity, appKey);
                        }
                    });
                } else {
                    Util_Loggers.LogE("Non-EU");
                    AllInitAdsImpl.this.initAdSdk(activity, appKey);
                }
            }

            @Override
            public void onError(String errorMessage) {
                Util_Loggers.LogE("Failed to get EU info: " + errorMessage);
                AllInitAdsImpl.this.initAdSdk(activity, appKey);
            }
        });


        // Runs once checkIfInEurope returns and does not depend on the consent outcome. A missing
        // remote value is replaced by a default that enables AXM with a no-show threshold of 2 and
        // a 20 percent eCPM increase. The default sets this for both ad types, both per
        // aggregation and at top level.
        String axmConfig = QQSDKInit.instance().getRemoteValue("rm_sdk_axm_strategy");
        if (!QQSDKInit.instance().checkReady(axmConfig)) {
            axmConfig = "{\n" +
                    "  \"axm_strategy\": {\n" +
                    "    \"enabled\": true,\n" +
                    "    \n" +
                    "    \"aggregation\": {\n" +
                    "      \"topon\": {\n" +
                    "        \"reward\": {\n" +
                    "          \"no_show_threshold\": 2,\n" +
                    "          \"ecpm_increase_percent\": 20\n" +
                    "        },\n" +
                    "        \"inter\": {\n" +
                    "          \"no_show_threshold\": 2,\n" +
                    "          \"ecpm_increase_percent\": 20\n" +
                    "        }\n" +
                    "      },\n" +
                    "      \"max\": {\n" +
                    "        \"reward\": {\n" +
                    "          \"no_show_threshold\": 2,\n" +
                    "          \"ecpm_increase_percent\": 20\n" +
                    "        },\n" +
                    "        \"inter\": {\n" +
                    "          \"no_show_threshold\": 2,\n" +
                    "          \"ecpm_increase_percent\": 20\n" +
                    "        }\n" +
                    "      }\n" +
                    "    },\n" +
                    "\n" +
                    "    \"reward\": {\n" +
                    "      \"no_show_threshold\":  2,\n" +
                    "      \"ecpm_increase_percent\": 20\n" +
                    "    },\n" +
                    "    \"inter\": {\n" +
                    "      \"no_show_threshold\": 2,\n" +
                    "      \"ecpm_increase_percent\": 20\n" +
                    "    }\n" +
                    "  }\n" +
                    "}\n";
        }

        JSONObject remoteAXMStrategyJson;

        // JSON that cannot be parsed becomes an empty object, so AXMManager always receives a
        // non-null config.
        try {
            remoteAXMStrategyJson = new JSONObject(axmConfig);
        } catch (JSONException e) {
            remoteAXMStrategyJson = new JSONObject();
        }

        AXMManager.setRemoteConfig(remoteAXMStrategyJson);
    }

    @Override
    public void setInitResult(InitResult initResult) {
        //getConfigForInitialAds: config initialization order
        getConfigForInitialAds();

        // Stored before any SDK can start, so a success callback triggered by initAds finds it.
        // The strategy order computed just above decides which implementations are created next.
        mInitResult = initResult;

        // Create the aggregator implementations in the configured order
        if (initStrategies != null && !initStrategies.isEmpty()) {
            for (String aggregator : initStrategies) {
                createAggregatorImpl(aggregator);
            }
        } else {
            // The fallback creates all three implementations. Creation order here has no effect on
            // init order.
            createAggregatorImpl("topon");
            createAggregatorImpl("max");
            createAggregatorImpl("admob");
        }

        // Each wrapper logs the duration for its aggregator, then counts it as initialized.
        // Aggregators absent from the strategy get no wrapper unless an earlier call already
        // created their implementation.
        if (iInitAdTopon != null) {
            iInitAdTopon.setInitResult(new InitResult() {
                @Override
                public void initSuccess() {
                    reportInitDuration("topon");
                    markAggregatorInitialized("topon");
                }
            });
        }

        if (iInitAdMax != null) {
            iInitAdMax.setInitResult(new InitResult() {
                @Override
                public void initSuccess() {
                    reportInitDuration("max");
                    markAggregatorInitialized("max");
                }
            });
        }

        if (iInitAdAdmob != null) {
            iInitAdAdmob.setInitResult(new InitResult() {
                @Override
                public void initSuccess() {
                    reportInitDuration("admob");
                    markAggregatorInitialized("admob");
                }
            });
        }
    }

    /**
     * Sends one analytics event with the seconds since initializeAggregator stored the start time;
     * for example, 2500 ms gives [{"duration":2.5,"polymeric_network":"max"}]. Nothing is sent
     * when no start time was stored for that name.
     */
    private void reportInitDuration(String aggregator) {
        Long startTime = initStartTimeMap.get(aggregator);
        if (startTime != null) {
            double duration = ToolsUtil.getCurrentTimeMillis() - startTime;
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            // Milliseconds are converted to seconds after the subtraction. Because duration is a
            // double, fractions are kept.
            duration = duration / 1000;
            try {
                jsonObject.put("duration", duration);
                jsonObject.put("polymeric_network", aggregator);
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
            }
            // A failed put is ignored, so the event may carry an empty array.
            QQSDKAnalytics.instance().logTaskEventWithPage("ad", "content", "adresult", true, jsonArray.toString());
        }
    }

    /**
     * Check whether all active aggregators have finished initializing.
     * If every aggregator in the config reported success, invoke the
     * main initialization callback directly.
     */
    private synchronized void checkAllAggregatorsInitialized() {
        // Names are lowercased to match how successes are stored. Only the counts are compared,
        // not which names succeeded.
        List<String> activeAggregators = new ArrayList<>();


        if (initStrategies != null && !initStrategies.isEmpty()) {
            for (String aggregator : initStrategies) {
                activeAggregators.add(aggregator.toLowerCase(Locale.ROOT));
            }
        } else {
            activeAggregators.add("topon".toLowerCase(Locale.ROOT));
            activeAggregators.add("max".toLowerCase(Locale.ROOT));
            activeAggregators.add("admob".toLowerCase(Locale.ROOT));
        }

        // If every active aggregator succeeded, invoke the main callback directly.
        int successCount = successfullyInitializedAggregators.size();
        int totalCount = activeAggregators.size();
        Util_Loggers.LogE("Aggregation SDK initialization check: Success count=" + successCount + ", Expected count=" + totalCount);

        // Example: strategy [Max, TopOn] with successes {max, topon} gives 2 >= 2, and the
        // callback fires. With only max, it waits.
        if (successCount >= totalCount && mInitResult != null) {
            Util_Loggers.LogE("All aggregation SDKs initialized, triggering main callback");
            mInitResult.initSuccess();
        }
    }

    /**
     * Shares the success list and flag with checkAllAggregatorsInitialized under the same lock.
     * The first success from any aggregator fires the caller's callback. For example, if TopOn
     * then MAX succeed, it fires once, on TopOn, and later successes are only recorded.
     */
    private synchronized void markAggregatorInitialized(String aggregator) {
        String key = aggregator.toLowerCase(Locale.ROOT);
        if (!successfullyInitializedAggregators.contains(key)) {
            successfullyInitializedAggregators.add(key);
            Util_Loggers.LogE("Aggregation SDK initialization success: " + aggregator + ", Current success count: " + successfullyInitializedAggregators.size());
        }
        if (!hasTriggeredMainCallback && successfullyInitializedAggregators.size() >= 1) {
            hasTriggeredMainCallback = true;
            Util_Loggers.LogE("First aggregation SDK initialized, triggering main callback");
            if (mInitResult != null) {
                mInitResult.initSuccess();
            }
        }
    }

    /**
     * Creates an implementation only when its field is still null, so repeated setInitResult calls
     * reuse the same objects. Unrecognized names are ignored.
     */
    private void createAggregatorImpl(String aggregator) {
        switch (aggregator.toLowerCase(Locale.ROOT)) {
            case "topon":
                if (iInitAdTopon == null) {
                    iInitAdTopon = new ToponInitAdsImpl();
                }
                break;
            case "admob":
                if (iInitAdAdmob == null) {
                    iInitAdAdmob = new AdmobInitAdsImpl();
                }
                break;
            case "max":
                if (iInitAdMax == null) {
                    iInitAdMax = new MaxInitAdsImpl();
                }
                break;
        }
    }

    /**
     * Swap in the placement IDs chosen by the strategy engine for each
     * ad type (reward/inter/banner/native) of the aggregator.
     */
    private static void replacePlacementIfNeeded(String aggregator) {
        StrategyConditions.DeviceInfo deviceInfo = StrategyConditions.DeviceInfo.get();
        AdStrategyEngine engine = new AdStrategyEngine();
        // A null or empty placement from the engine leaves the ID already in that aggregator's
        // AdsList unchanged. The same check applies to all four ad types below.
        String rewardPlacement = engine.getPlacementId("reward", aggregator, deviceInfo);
        if (!TextUtils.isEmpty(rewardPlacement)) {
            AdsList adsList = getAdsListByAggregator(aggregator);
            adsList.setRewardId(rewardPlacement);
        }

        String interPlacement = engine.getPlacementId("inter", aggregator, deviceInfo);
        if (!TextUtils.isEmpty(interPlacement)) {
            AdsList adsList = getAdsListByAggregator(aggregator);
            adsList.setInterId(interPlacement);
        }

        String bannerPlacement = engine.getPlacementId("banner", aggregator, deviceInfo);
        if (!TextUtils.isEmpty(bannerPlacement)) {
            AdsList adsList = getAdsListByAggregator(aggregator);
            adsList.setBannerId(bannerPlacement);
        }

        String nativePlacement = engine.getPlacementId("native", aggregator, deviceInfo);
        if (!TextUtils.isEmpty(nativePlacement)) {
            AdsList adsList = getAdsListByAggregator(aggregator);
            adsList.setNativeId(nativePlacement);
        }

    }

    /**
     * Maps a name, ignoring case, to the matching static list in InitAdsImpl, which callers then
     * modify in place. Other names give null.
     */
    private static AdsList getAdsListByAggregator(String aggregator) {
        switch (aggregator.toLowerCase(Locale.ROOT)) {
            case "max":
                return InitAdsImpl.maxAdlist;
            case "admob":
                return InitAdsImpl.admobAdlist;
            case "topon":
                return InitAdsImpl.toponAdlist;
        }
        return null;
    }

    /**
     * The AB flag defaults to variant a. Only variant b mutes the AppLovin, Inneractive and Google
     * Mobile Ads SDKs; otherwise nothing is unmuted.
     */
    private void setMuted(Activity activity) {
        CommonConstants.ABNums muteFlag = QQSDKAds.instance().getAdsAB("sdk_ab_setmuted", CommonConstants.ABNums.a);
        if (muteFlag == CommonConstants.ABNums.b) {
            // Mute default config
            AppLovinSdk.getInstance(activity.getApplicationContext()).getSettings().setMuted(true);
            InneractiveAdManager.setMuteVideo(true);
            MobileAds.setAppMuted(true);
        }
    }

    @Override
    public void setADNAppId(Map<String, String> adnIds) {
    }

}
