/*
 * Gives static access to the SDK's private preferences file and to the A/B JSON packaged in the
 * host's assets. init must run first: it stores the context and the SharedPreferences object that
 * every getter, every saver and getAbPicData use. A call made before init fails with a
 * NullPointerException. Values are strings and booleans stored by key, and the downloaded A/B data
 * and the reward id each have their own key and wrapper.
 */
package com.qq.tools.savedata;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The SDK's saved values (SharedPreferences) and the packaged A/B data from the host's assets.
 */
public class Util_CommPrefers {
    private static final String PREFS_NAME = "qq_sdk_prefs";
    /**
     * The host's packaged A/B data, the fallback when no downloaded copy is saved.
     */
    public static final String AB_PIC_FILE = "ab_default.json";
    private static final String AB_NETWORK_DATA = "ab_network_data";
    private static final String AD_REWARD_ID = "ad_reward_id";
    private static Context mContext;
    private static SharedPreferences preferences;

    public static void init(Context context) {
        // Keeping the application context means the static field never holds on to an Activity
        // after that Activity finishes.
        mContext = context.getApplicationContext();
        preferences = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getStringByKey(String key) {
        // An absent key reads as "", the same as a saved empty string.
        return preferences.getString(key, "");
    }

    public static void saveStringByKey(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public static void saveBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * The last A/B data downloaded by HttpConfigManager.
     */
    public static String getAbNetworkData() {
        return getStringByKey(AB_NETWORK_DATA);
    }

    public static void saveAbNetworkData(String data) {
        saveStringByKey(AB_NETWORK_DATA, data);
    }

    public static String getAbPicData() {
        // Any failure, including a missing asset, returns "" instead of throwing.
        try (InputStream in = mContext.getAssets().open(AB_PIC_FILE)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAdRewardId() {
        return getStringByKey(AD_REWARD_ID);
    }

    public static void saveAdRewardId(String id) {
        saveStringByKey(AD_REWARD_ID, id);
    }
}
