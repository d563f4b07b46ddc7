/*
 * Starts the TopOn mediation SDK on a worker thread and turns TopOn impression data into revenue
 * records. initAds reads the app id from preferences and the app key from the TopOn ad list, then
 * a thread calls ATSDK.init, waits two seconds, tells the registered InitResult and may mute
 * AppLovin and Fyber video. reportAdRevenue passes each paid impression to the host listener and,
 * when Pangle IAA is enabled in configuration, to PAGSdk as JSON. onAssembleData builds an
 * LtvBean, using the static keyword table filled by the constructor to normalize network names and
 * choose the credential key that holds the ad unit id.
 */
package com.qq.ads.topon;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.applovin.sdk.AppLovinSdk;
import com.bytedance.sdk.openadsdk.api.init.PAGSdk;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.google.android.gms.ads.ResponseInfo;
import com.qq.ads.InitAdsImpl;
import com.qq.control.Interface.IInitAd;
import com.qq.control.Interface.InitResult;
import com.qq.control.QQSDKAds;
import com.qq.tools.Util_Loggers;
import com.qq.tools.constant.CommonConstants;
import com.qq.tools.obtainconfig.configBean.ConfigurationList;
import com.qq.tools.obtainconfig.configBean.LtvBean;
import com.qq.tools.savedata.Util_CommPrefers;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ToponInitAdsImpl implements IInitAd {

    /**
     * Read through getAdRevenueListener; while null, reportAdRevenue skips the host callback but
     * still builds the Pangle report.
     */
    public AdRevenueListener mAdRevenueListener;

    /**
     * Read on the init worker thread only after the two-second wait, so a result set before that
     * wait ends still gets initSuccess.
     */
    private InitResult mInitResult;

    /**
     * Maps a lowercase keyword found in a source name to a canonical network name. It is static
     * but filled only by the constructor, so identifyAdNetwork sees an empty table until some
     * instance exists. HashMap order is unspecified, so when a name holds several keywords,
     * whichever entry comes first in iteration wins.
     */
    private static Map<String, String> toponNetworkLink = new HashMap<>();

    public static ToponInitAdsImpl instance;

    /**
     * Creates the shared instance on first call; creating it also fills the keyword table.
     */
    public static ToponInitAdsImpl instance() {
        if (instance == null) {
            instance = new ToponInitAdsImpl();
        }
        return instance;
    }

    /**
     * Each construction puts the same pairs again, so later instances leave the table unchanged.
     * Several keywords collapse to one name: "exchange" and "fyber" both give "fybermediation",
     * and "liftoff", "monetize" and "vungle" all give "vungle".
     */
    public ToponInitAdsImpl() {
        toponNetworkLink.put("admob", "admob");
        toponNetworkLink.put("pangle", "pangle");
        toponNetworkLink.put("applovin", "applovin");
        toponNetworkLink.put("exchange", "fybermediation");
        toponNetworkLink.put("fyber", "fybermediation");
        toponNetworkLink.put("ironsource", "ironsourcerewarded");
        toponNetworkLink.put("liftoff", "vungle");
        toponNetworkLink.put("monetize", "vungle");
        toponNetworkLink.put("vungle", "vungle");
        toponNetworkLink.put("meta", "facebookmediation");
        toponNetworkLink.put("facebook", "facebookmediation");
        toponNetworkLink.put("mintegral", "mintegral");
        toponNetworkLink.put("unity", "unity");
        toponNetworkLink.put("inmobi", "inmobi");
        toponNetworkLink.put("moloco", "moloco");
        toponNetworkLink.put("smaato", "smaato");
        toponNetworkLink.put("chartboost", "chartboost");
    }

    public void setAdRevenueListener(AdRevenueListener listener) {
        this.mAdRevenueListener = listener;
    }

    public AdRevenueListener getAdRevenueListener() {
        return this.mAdRevenueListener;
    }

    /**
     * A paid TopOn impression reaches the host's revenue listener, then the revenue report. The
     * TopOn reward and interstitial adapters call it.
     */
    public static void reportAdRevenue(ATAdInfo atAdInfo) {
        // Going through instance() guarantees the keyword table is filled before any later lookup.
        AdRevenueListener revenueListener = instance().getAdRevenueListener();
        if (revenueListener != null) {
            revenueListener.onAdRevenue(atAdInfo);
        }
        // Runs whether or not a host listener is set.
        getAdRevenueJson(atAdInfo);
    }

    @Override
    public void initAds(Activity act, String channelName) {
        // A missing or empty id ends init here, so InitResult is never told of success.
        String appId = Util_CommPrefers.getStringByKey("topon_appid");
        Util_Loggers.LogE("TOPON APPID ===" + appId);
        if (TextUtils.isEmpty(appId)) {
            Util_Loggers.LogE("TOPON APPID cannot be empty");
            return;
        }
        // The key comes from the TopOn ad list configuration, unlike the id, which comes from
        // stored preferences.
        String appKey = InitAdsImpl.getToponAdlist().getAppKey();
        initToponSdk(act, appId, appKey);
    }


    private void initToponSdk(Activity act, String appId, String appKey) {
        // ATSDK.init and the fixed wait run off the calling thread; the activity is captured for
        // init and for muting.
        new Thread(new Runnable() {

            @Override
            public void run() {
                ATSDK.init(act, appId, appKey);
                try {
                    // Success is reported after this fixed delay, not from a callback of ATSDK.
                    Thread.sleep(1000 * 2);
                    Util_Loggers.LogE("TopOn aggregation initialized successfully");
                    if (mInitResult != null) {
                        mInitResult.initSuccess();
                    }
                    // Muting happens only after the success notice; an interruption during the
                    // sleep skips both.
                    setMuted(act);
                } catch (InterruptedException e) {
                    Util_Loggers.LogE("InterruptedException" + e.getMessage());
                }
            }
        }).start();

    }

    private void setMuted(Activity act) {
        // Only the b group of the sdk_ab_setmuted test mutes; the default group is a.
        if (QQSDKAds.instance().getAdsAB("sdk_ab_setmuted", CommonConstants.ABNums.a) == CommonConstants.ABNums.b) {
            AppLovinSdk.getInstance(act.getApplicationContext()).getSettings().setMuted(true);
            InneractiveAdManager.setMuteVideo(true);
        }
    }

    /**
     * Per-network ids passed here are not applied.
     */
    @Override
    public void setADNAppId(Map<String, String> adnIds) {

    }

    @Override
    public void setInitResult(InitResult initResult) {
        this.mInitResult = initResult;
    }

    /**
     * Host callback that gets the raw TopOn impression info for each paid ad.
     */
    public interface AdRevenueListener {
        void onAdRevenue(ATAdInfo info);

    }

    /**
     * Example with no response_info: TopOn name "AdMob" gives netWorkName "admob", which fails the
     * MAX/ironSource test, so network_name becomes "admob" and polymeric stays "topon". With
     * response_info whose instance name contains "pangle", the network is "pangle", polymeric
     * becomes "admob" and the unit id comes from the "placementid" credential. A null entity
     * returns a bean holding only the constructor values.
     */
    public static LtvBean onAssembleData(ATAdInfo entity, String adType, String adsScene) {
        // network_name: the ad network that filled the ad
        // polymeric_network: the mediation platform, topon unless the ad came through another mediation

        final String topon = "topon";
        final String admob = "admob";

        String polymeric_network = topon;
        LtvBean bean = new LtvBean(topon, adType, "USD");
        if (entity != null) {

            // Lowercased so the later "max" prefix check and keyword lookups ignore case.
            String toponNetworkName = entity.getNetworkName().toLowerCase(Locale.ROOT);
            // Default unit id, replaced below when AdMob response info is present.
            bean.setAdUnitId(entity.getNetworkPlacementId());

            Map<String, Object> map = entity.getExtInfoMap();
            String network_name = "";
            String netWorkName = toponNetworkName;
            boolean isResponseObjectAdMob = false;

            if (map != null) {
                if (map.containsKey("network_name")) {
                    network_name = map.get("network_name").toString();
                }


                if (map.containsKey("response_info")) {
                    // AdMob response info: the loaded adapter supplies the ad source instance name
                    // and its credential bundle.
                    ResponseInfo responseInfoObj = (ResponseInfo) map.get("response_info");
                    if (responseInfoObj != null) {
                        Util_Loggers.LogE("loadedAdapterMapMap = " + responseInfoObj.getLoadedAdapterResponseInfo());
                        String adSourceInstanceName = responseInfoObj.getLoadedAdapterResponseInfo().getAdSourceInstanceName();
                        Bundle bundle = responseInfoObj.getLoadedAdapterResponseInfo().getCredentials();
                        netWorkName = identifyAdNetwork(adSourceInstanceName);
                        bean.setAdUnitId(identifyAdInstanceId(adType, netWorkName, entity.getPlacementId(), bundle));
                        isResponseObjectAdMob = true;
                    } else {
                        Util_Loggers.LogE("responseInfoObj = null, not processing ");
                    }
                }
            }

            // Ads served through MAX or ironSource mediation keep the reported network name
            if ((!netWorkName.startsWith("max") && !netWorkName.equals("ironsource mediation")) || TextUtils.isEmpty(network_name)) {
                // Only ads resolved through AdMob response info are attributed to admob as the
                // mediation layer.
                if (isResponseObjectAdMob) {
                    polymeric_network = admob;
                }
                network_name = netWorkName;
            } else {
                // For a TopOn name starting with "max" and a non-empty reported network_name, the
                // mediation layer is TopOn's own name and the reported network name is kept.
                polymeric_network = toponNetworkName;
            }

            bean.setNetworkName(identifyAdNetwork(network_name));


            bean.setPolymericNetwork(polymeric_network);
            bean.setPlacementId(entity.getPlacementId());

            // eCPM is per thousand impressions, so eCPM 2.5 gives revenue 0.0025; the currency is
            // fixed as USD by the constructor.
            bean.setRevenue(entity.getEcpm() / 1000);
            if (!TextUtils.isEmpty(adsScene)) {
                bean.setScene(adsScene);
            }

            bean.setEcpm(entity.getEcpm());
            bean.setDkECpm(entity.getEcpm());
            // The AB test id is stored as text, for example "0".
            bean.setAbFlag(String.valueOf(entity.getABTestId()));


        }


        return bean;
    }

    /**
     * Returns the text inside single quotes after "adNetwork:", so "adNetwork: 'pangle'" gives
     * "pangle"; null when the pattern is absent.
     */
    private static String extractAdNetwork(String networkName) {
        String pattern = "adNetwork:\\s*'([^']*)'";
        Pattern regex = Pattern.compile(pattern);
        Matcher matcher = regex.matcher(networkName);

        if (matcher.find()) {
            return matcher.group(1);
        } else {
            return null;
        }
    }

    /**
     * Each revenue event gets a fresh random id so reports stay distinct.
     */
    private static String getUUIDEventId() {
        UUID uuid = UUID.randomUUID();
        if (uuid == null) {
            return "";
        }
        return uuid.toString();
    }

    public static void getAdRevenueJson(ATAdInfo data) {
        if (data == null) return;
        // The Pangle revenue report is sent only when the pangle IAA flag is on in the loaded
        // configuration.
        if (ConfigurationList.getJsonRootBean().getAds().isPangleIaaEnable()) {
            JSONObject ad_revenue = new JSONObject();
            try {
                ad_revenue.put("event_id", getUUIDEventId());
                ad_revenue.put("device_ad_mediation_platform", "topon_sdk");
                // Per-impression value, for example eCPM 3.0 gives 0.003.
                ad_revenue.put("value", data.getEcpm() / 1000);
                ad_revenue.put("currency", data.getCurrency());
                ad_revenue.put("location_country", data.getCountry());
                ad_revenue.put("ad_revenue_network", data.getNetworkName());

                JSONObject ad_revenue_payload = new JSONObject();
                ad_revenue_payload.put("adunit_format", data.getFormat());
                ad_revenue_payload.put("precision", data.getEcpmPrecision());
                ad_revenue.put("ad_revenue_payload", ad_revenue_payload);
            } catch (JSONException e) {

            }
            // Sent even when a put failed, carrying whatever fields were added before the failure.
            PAGSdk.setAdRevenue(ad_revenue);
        }
    }


    /**
     * Returns the canonical name for the first table keyword contained in the lowercased source,
     * else the lowercased source itself. Example: "Meta Audience Network" gives
     * "facebookmediation", and "Other Net" gives "other net".
     */
    public static String identifyAdNetwork(String adSource) {
        String lowerCaseAdSource = adSource.toLowerCase(Locale.ROOT);
        for (Map.Entry<String, String> entry : toponNetworkLink.entrySet()) {
            String keyword = entry.getKey();
            if (lowerCaseAdSource.contains(keyword)) {
                lowerCaseAdSource = entry.getValue();
                break;
            }
        }
        return lowerCaseAdSource;
    }


    /**
     * Picks the credential key from the canonical network name; checks use contains and run in
     * this order, so the first matching branch decides. An empty result falls back to the whole
     * bundle as JSON.
     */
    public static String identifyAdInstanceId(String adFormat, String lowerCaseAdSource, String placeName, Bundle bundle) {
        String adUnitIdInfo = "";
        if (lowerCaseAdSource.contains("admob")) {
            adUnitIdInfo = bundle.getString("pubid");
            if (!TextUtils.isEmpty(adUnitIdInfo)) {
                try {
                    // Backslashes are removed before splitting, so "a\/b\/c" becomes "a/b/c" and
                    // keeps "a/b"; a value with no slash is kept whole.
                    String[] parts = adUnitIdInfo.replace("\\", "").split("/");
                    if (parts.length >= 2) {
                        adUnitIdInfo = parts[0] + "/" + parts[1];
                    }
                } catch (Exception e) {
                    Util_Loggers.LogE("exception");
                }
            } else adUnitIdInfo = placeName;
        } else if (lowerCaseAdSource.contains("pangle")) {
            adUnitIdInfo = bundle.getString("placementid");
        } else if (lowerCaseAdSource.contains("applovin")) {
            if (adFormat.equals("banner")) {
                adUnitIdInfo = bundle.getString("zone_id");
            } else {
                // Non-banner AppLovin ads get a fixed label and no credential lookup.
                adUnitIdInfo = "applovin bidding";
            }
        } else if (lowerCaseAdSource.contains("fybermediation")) {
            adUnitIdInfo = bundle.getString("spotId");
        } else if (lowerCaseAdSource.contains("ironsourcerewarded")) {
            adUnitIdInfo = bundle.getString("instanceId");
        } else if (lowerCaseAdSource.contains("vungle")) {
            adUnitIdInfo = bundle.getString("placementID");
        } else if (lowerCaseAdSource.contains("facebookmediation")) {
            adUnitIdInfo = bundle.getString("placement_id");
        } else if (lowerCaseAdSource.contains("mintegral")) {
            adUnitIdInfo = bundle.getString("placement_id");
        } else if (lowerCaseAdSource.contains("unity")) {
            adUnitIdInfo = bundle.getString("zoneId");
        } else if (lowerCaseAdSource.contains("chartboost")) {
            adUnitIdInfo = bundle.getString("adLocation");
        } else if (lowerCaseAdSource.contains("inmobi")) {
            adUnitIdInfo = bundle.getString("placementid");
        }

        // Also covers networks with no branch here, such as moloco or smaato.
        if (TextUtils.isEmpty(adUnitIdInfo)) adUnitIdInfo = bundleToJsonString(bundle);

        return adUnitIdInfo;
    }

    /**
     * A null bundle gives "{}"; a value JSON rejects is skipped and the other keys are kept.
     */
    public static String bundleToJsonString(Bundle bundle) {
        JSONObject jsonObject = new JSONObject();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                try {
                    jsonObject.put(key, bundle.get(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonObject.toString();
    }


    /**
     * Reads the bid price from the adapter's tracking info via reflection.
     */
    public static double resolveRevenue(ATAdInfo mAdInfo) {
        try {
            // Scans every declared field of the impression info and uses each one whose generic
            // type name contains ATBaseAdAdapter.
            for (Field declaredField : mAdInfo.getClass().getDeclaredFields()) {
                declaredField.setAccessible(true);

                Object adapter = declaredField.get(mAdInfo);
                String declaredType = declaredField.getGenericType().toString();
                if (declaredType.contains("ATBaseAdAdapter")) {
                    Field trackingInfoField = null;
                    Class clazz = adapter != null ? adapter.getClass() : null;
                    // Walks up the adapter's class chain until mTrackingInfo is found or Object is
                    // reached.
                    while (trackingInfoField == null && clazz != null && clazz != Object.class) {// 遍历寻找值
                        try {
                            trackingInfoField = clazz.getDeclaredField("mTrackingInfo");
                        } catch (NoSuchFieldException ignore) {
                            clazz = clazz.getSuperclass();
                        }
                    }

                    if (trackingInfoField != null) {
                        trackingInfoField.setAccessible(true); // 设置可访问

                        Object trackingInfo = trackingInfoField.get(adapter);

                        // Invokes every public method returning JSONObject with the argument 1;
                        // signatures that reject it throw and are skipped by the inner catch.
                        for (Method method : trackingInfo.getClass().getMethods()) {
                            method.setAccessible(true);

                            //返回通知Json数据
                            if (method.getReturnType() == JSONObject.class) {
                                try {
                                    JSONObject jsonObject = (JSONObject) method.invoke(trackingInfo, 1);
                                    String bidPrice = jsonObject.optString("bidprice");
                                    if (bidPrice != null && !bidPrice.isEmpty()) {
                                        try {
                                            // The first non-empty bidprice is returned as is, not
                                            // divided by 1000; text that does not parse gives 0.
                                            return Double.parseDouble(bidPrice);
                                        } catch (NumberFormatException e) {
                                            return 0;
                                        }
                                    }
                                } catch (Exception ignore) {
                                }
                            }
                        }

                    }
                }
            }
        } catch (Exception ignore) {

        }
        // Zero means no bid price could be found.
        return 0;
    }

    /**
     * Returns the publisher revenue, or else the reflected bid price divided by 1000.
     */
    public static double resolveRevenue1(ATAdInfo mAdInfo) {
        try {
            // A positive publisher revenue wins outright, for example 0.004 is returned unchanged.
            double publishRevenue = mAdInfo.getPublisherRevenue();
            if (publishRevenue > 0) return publishRevenue;
        } catch (Exception e) {

        }

        try {
            for (Field declaredField : mAdInfo.getClass().getDeclaredFields()) {
                declaredField.setAccessible(true);

                Object adapter = declaredField.get(mAdInfo);
                String declaredType = declaredField.getGenericType().toString();
                if (declaredType.contains("ATBaseAdAdapter")) {
                    Field trackingInfoField = null;
                    Class clazz = adapter != null ? adapter.getClass() : null;
                    while (trackingInfoField == null && clazz != null && clazz != Object.class) {// 遍历寻找值
                        try {
                            trackingInfoField = clazz.getDeclaredField("mTrackingInfo");
                        } catch (NoSuchFieldException ignore) {
                            clazz = clazz.getSuperclass();
                        }
                    }

                    if (trackingInfoField != null) {
                        trackingInfoField.setAccessible(true); // 设置可访问

                        Object trackingInfo = trackingInfoField.get(adapter);

                        for (Method method : trackingInfo.getClass().getMethods()) {
                            method.setAccessible(true);

                            //返回通知Json数据
                            if (method.getReturnType() == JSONObject.class) {
                                // Only methods taking exactly one int are invoked.
                                if (method.getParameterTypes().length == 1 &&
                                        method.getParameterTypes()[0] == int.class) {
                                    try {
                                        JSONObject jsonObject = (JSONObject) method.invoke(trackingInfo, 1);
                                        String bidPrice = jsonObject.optString("bidprice");
                                        if (bidPrice != null && !bidPrice.isEmpty()) {
                                            try {
                                                // Scaled per impression: bidprice "3.2" gives
                                                // 0.0032.
                                                return Double.parseDouble(bidPrice) / 1000;
                                            } catch (NumberFormatException e) {
                                                return 0;
                                            }
                                        }
                                    } catch (Exception ignore) {
                                    }
                                }
                            }
                        }

                    }
                }
            }
        } catch (Exception e) {
            // Any reflection failure outside the inner catches gives 0.
            return 0;
        }
        return 0;
    }
}
