package com.qq.control.config;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.qq.tools.ToolsUtil;
import com.qq.tools.Util_Loggers;
import com.qq.tools.constant.CommonConstants;
import com.qq.tools.gruoptest.HttpConfigManager;
import com.qq.tools.gruoptest.abBean.Config;
import com.qq.tools.gruoptest.abBean.TestConfigBean;
import com.qq.tools.savedata.Util_CommPrefers;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * A/B groups and remote values, answered from the A/B data that HttpConfigManager downloads (or
 * the saved / packaged copy loaded by loadTestDataFromJson). The user's groups are kept in
 * preferences, so a group settled once, or set by changeAbResult, lasts.
 */
public class ABTest {
    private static ABTest instance;
    private static final String AB_GROUPS = "ab_groups";
    private static final String IS_ABTEST_NEWUEER = "IS_ABTEST_NEWUEER";
    private Map<String, String> groups;

    public static ABTest instance() {
        if (instance == null) {
            instance = new ABTest();
        }
        return instance;
    }

    private ABTest() {

    }

    public void setInitAbTestResult(HttpConfigManager.InitAbTestResult initAbTestResult) {
        HttpConfigManager.getSingleInstance().setInitAbTestResult(initAbTestResult);
    }

    /**
     * Starts the A/B data download; called by ToolsUtil.initConfig once the host config is read.
     * A user with no groups saved by an earlier run is new to the A/B test (IS_ABTEST_NEWUEER,
     * read by the ad strategy).
     */
    public void requestAbTest() {
        Util_CommPrefers.saveBoolean(IS_ABTEST_NEWUEER, TextUtils.isEmpty(Util_CommPrefers.getStringByKey(AB_GROUPS)));
        HttpConfigManager.getSingleInstance().setRequestTime(ToolsUtil.getCurrentTimeMillis());
        HttpConfigManager.getSingleInstance().getApi();
    }

    public boolean isJsonObject(String json) {
        try {
            return JsonParser.parseString(json).isJsonObject();
        } catch (Exception e) {
            return false;
        }
    }

    public void loadTestDataFromJson(String json) {
        HttpConfigManager.setTestConfigBean(new Gson().fromJson(json, TestConfigBean.class));
    }

    /**
     * The saved groups, read once per process.
     */
    private Map<String, String> getGroups() {
        if (groups == null) {
            String saved = Util_CommPrefers.getStringByKey(AB_GROUPS);
            groups = TextUtils.isEmpty(saved) ? new HashMap<>() : new Gson().fromJson(saved, new TypeToken<Map<String, String>>() {
            }.getType());
        }
        return groups;
    }

    private void saveGroups() {
        Util_CommPrefers.saveStringByKey(AB_GROUPS, new Gson().toJson(groups));
    }

    /**
     * Settles a group for every A/B key of the loaded data that has none yet, by the groups'
     * weights; keys already settled keep their group.
     */
    public void pollGroup() {
        Map<String, String> settled = getGroups();
        for (Config config : HttpConfigManager.getTestConfigBean().getConfig()) {
            if (config.getGroups() != null && !config.getGroups().isEmpty() && !settled.containsKey(config.getKey())) {
                settled.put(config.getKey(), pickGroup(config.getGroups()));
            }
        }
        saveGroups();
        Util_Loggers.LogE("ABTest groups: " + settled);
    }

    private static String pickGroup(Map<String, Integer> weights) {
        int total = 0;
        for (int weight : weights.values()) {
            total += weight;
        }
        int value = new Random().nextInt(Math.max(total, 1));
        for (Map.Entry<String, Integer> entry : weights.entrySet()) {
            value -= entry.getValue();
            if (value < 0) {
                return entry.getKey();
            }
        }
        return weights.keySet().iterator().next();
    }

    /**
     * The user's group for an A/B key; noset when the key is unknown or not settled.
     */
    public CommonConstants.ABNums getAB(String key) {
        String group = getGroups().get(key);
        return group == null ? CommonConstants.ABNums.noset : CommonConstants.ABNums.valueOf(group);
    }

    public void changeAbResult(String key, CommonConstants.ABNums value) {
        getGroups().put(key, value.name());
        saveGroups();
    }

    /**
     * The key's value in the loaded A/B data; "" when the data holds no such key (not ready).
     */
    public String getRemoteConfigValue(String key) {
        for (Config config : HttpConfigManager.getTestConfigBean().getConfig()) {
            if (key.equals(config.getKey()) && config.getDefault_value() != null) {
                return config.getDefault_value();
            }
        }
        return "";
    }

    /**
     * The value of key for the user's group of the A/B key abKey: the data's key "key_group"
     * (e.g. welcome_b), else key itself.
     */
    public String getRemoteConfigValueWithAB(String key, String abKey) {
        String value = getRemoteConfigValue(key + "_" + getAB(abKey));
        return checkReady(value) ? value : getRemoteConfigValue(key);
    }

    public boolean checkReady(String value) {
        return !TextUtils.isEmpty(value);
    }
}
