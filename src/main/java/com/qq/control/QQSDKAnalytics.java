/*
 * Wraps ThinkingAnalyticsSDK. initThinkingData creates the SDK handle and attaches app_name and
 * sdk_version as super properties. Each log method then builds a JSON property object and passes
 * it through track, which adds reasonFlag and drops the event while the handle is unset. Call
 * setSdkVersion before initThinkingData, because the version is copied into the super properties
 * only at init.
 */
package com.qq.control;

import android.content.Context;

import com.qq.tools.Util_Loggers;

import org.json.JSONException;
import org.json.JSONObject;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

/**
 * Facade over the data-warehouse analytics SDK ("thinking" in the config). Events logged before
 * initThinkingData are dropped with a log line.
 */
public class QQSDKAnalytics {
    private static final String TAG = "QQSDKAnalytics";
    /**
     * checkAnalytics looks this name up at runtime to report whether the SDK classes are present
     * in the app.
     */
    private static final String ANALYTICS_CLASS_NAME = "cn.thinkingdata.android.ThinkingAnalyticsSDK";
    private static QQSDKAnalytics mInstance;

    private ThinkingAnalyticsSDK mThinkingAnalyticsSDK;
    private String sdkVersion;
    /**
     * Defaults to 0 until setReasonFlag runs.
     */
    private int reasonFlag;

    public static QQSDKAnalytics instance() {
        if (mInstance == null) {
            mInstance = new QQSDKAnalytics();
        }
        return mInstance;
    }

    public boolean checkAnalytics() {
        try {
            Class.forName(ANALYTICS_CLASS_NAME);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * The flag goes with every event logged after this call.
     */
    public void setReasonFlag(int flag) {
        this.reasonFlag = flag;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    /**
     * The app name and the SDK version are set as super properties, so every event carries them.
     */
    public void initThinkingData(Context context, String appName, String appId, String url) {
        // Assigning the handle here is what makes track stop dropping events; before this line
        // every log call is lost.
        mThinkingAnalyticsSDK = ThinkingAnalyticsSDK.sharedInstance(context, appId, url);
        JSONObject superProperties = new JSONObject();
        try {
            superProperties.put("app_name", appName);
            // If setSdkVersion has not run, sdkVersion is null, and org.json's put with a null
            // value leaves the key out.
            superProperties.put("sdk_version", sdkVersion);
        } catch (JSONException e) {
        }
        mThinkingAnalyticsSDK.setSuperProperties(superProperties);
        Util_Loggers.LogE(TAG, "Data warehouse initialized appId=" + appId + " url=" + url);
    }

    public String getDistinctId() {
        if (mThinkingAnalyticsSDK == null) {
            // Returns an empty string, not null, before initThinkingData.
            return "";
        }
        return mThinkingAnalyticsSDK.getDistinctId();
    }

    public void logTaskEvent(String event, String data) {
        JSONObject properties = new JSONObject();
        try {
            // Example: logTaskEvent("level_end", "3") tracks level_end with
            // {"data":"3","reason_flag":flag}.
            properties.put("data", data);
        } catch (JSONException e) {
        }
        track(event, properties);
    }

    public void logTaskEventWithPage(String event, String page, String action, boolean success, String data) {
        // AdsManager.baseReport sends its events through here under the event name "ad", with the
        // JSON array text as data.
        JSONObject properties = new JSONObject();
        try {
            properties.put("page", page);
            properties.put("action", action);
            properties.put("success", success);
            properties.put("data", data);
        } catch (JSONException e) {
        }
        track(event, properties);
    }

    private void track(String event, JSONObject properties) {
        // Events are not queued, so anything logged before init is gone for good.
        if (mThinkingAnalyticsSDK == null) {
            Util_Loggers.LogE(TAG, "Data warehouse not initialized, event dropped: " + event);
            return;
        }
        try {
            // Added per event rather than as a super property, so each event carries the flag
            // value in force when it is tracked.
            properties.put("reason_flag", reasonFlag);
        } catch (JSONException e) {
        }
        mThinkingAnalyticsSDK.track(event, properties);
    }
}
