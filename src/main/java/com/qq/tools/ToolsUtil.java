package com.qq.tools;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.google.gson.Gson;
import com.qq.control.config.ABTest;
import com.qq.tools.obtainconfig.configBean.ConfigurationList;
import com.qq.tools.obtainconfig.configBean.JsonRootBean;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class ToolsUtil {
    /**
     * The host's SDK config in its assets.
     */
    public static final String CONFIG_FILE = "sdk_config.json";
    /**
     * Set from the host manifest's DEBUG_MODEL meta-data when the config is loaded.
     */
    public static boolean debug = false;
    private static Application application;

    /**
     * Keeps the application, reads the host config from its assets into ConfigurationList, then
     * starts the A/B config download.
     */
    public static void initConfig(Context context) {
        application = (Application) context.getApplicationContext();
        debug = readValueFromManifestForDebugModel("DEBUG_MODEL");
        try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
            String json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            ConfigurationList.setJsonRootBean(new Gson().fromJson(json, JsonRootBean.class));
            Util_Loggers.LogE("SDK config loaded: " + json);
        } catch (Exception e) {
            Util_Loggers.LogE("SDK config read error: " + e);
            return;
        }
        ABTest.instance().requestAbTest();
    }

    public static Application getApplication() {
        return application;
    }

    private static Bundle getMetaData() {
        try {
            return application.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean readValueFromManifestForDebugModel(String key) {
        Bundle metaData = getMetaData();
        return metaData != null && metaData.getBoolean(key, false);
    }

    /**
     * The app's channel: the manifest meta-data CHANNEL; channels are open when it is set.
     */
    public static String getChannelName() {
        Bundle metaData = getMetaData();
        return metaData == null ? "" : metaData.getString("CHANNEL", "");
    }

    public static boolean getChannelOpen() {
        return !getChannelName().isEmpty();
    }

    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static long getElapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }

    public static String getSystemCountry() {
        return Locale.getDefault().getCountry();
    }

    public static String getPackageName() {
        return application.getPackageName();
    }

    public static String getVersionName() {
        try {
            return application.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Base64 (UTF-8, no line breaks), as the purchase token is sent.
     */
    public static String stringEncode(String value) {
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String getAndroidId() {
        return Settings.Secure.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Empty when the device does not give it (no READ_PHONE_STATE permission, no telephony).
     */
    public static String getIMEI() {
        try {
            String imei = ((TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE)).getImei();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }
}
