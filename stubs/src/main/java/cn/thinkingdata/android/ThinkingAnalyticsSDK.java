package cn.thinkingdata.android;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import standin.AdNetworks;

/**
 * Stand-in for the data-warehouse analytics SDK: no server is reached. It keeps the app id, server
 * URL, super properties and every tracked event, and logs each call under tag "StandIn".
 */
public class ThinkingAnalyticsSDK {
    private static ThinkingAnalyticsSDK instance;

    public final String appId;
    public final String serverUrl;
    private final String distinctId;
    public JSONObject superProperties = new JSONObject();
    /** Each tracked event as "name properties". */
    public final List<String> events = new ArrayList<>();

    private ThinkingAnalyticsSDK(Context context, String appId, String serverUrl) {
        this.appId = appId;
        this.serverUrl = serverUrl;
        this.distinctId = "td-" + Integer.toHexString((appId + "/" + context.getPackageName()).hashCode());
    }

    public static ThinkingAnalyticsSDK sharedInstance(Context context, String appId, String serverUrl) {
        if (instance == null) {
            instance = new ThinkingAnalyticsSDK(context, appId, serverUrl);
        }
        AdNetworks.log("ThinkingAnalyticsSDK.sharedInstance appId=" + appId + " serverUrl=" + serverUrl);
        return instance;
    }

    public void setSuperProperties(JSONObject properties) {
        superProperties = properties;
        AdNetworks.log("ThinkingAnalyticsSDK.setSuperProperties " + properties);
    }

    public void track(String eventName, JSONObject properties) {
        events.add(eventName + " " + properties);
        AdNetworks.log("ThinkingAnalyticsSDK.track " + eventName + " " + properties);
    }

    public String getDistinctId() {
        return distinctId;
    }
}
