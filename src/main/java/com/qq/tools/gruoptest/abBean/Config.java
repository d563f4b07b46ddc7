package com.qq.tools.gruoptest.abBean;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * One key of the A/B data. A remote value has only key and default_value; an A/B key also has
 * groups, group name (a, b, ...) to weight, from which ABTest.pollGroup settles the user's group.
 */
public class Config {
    @SerializedName("key")
    private String key;
    @SerializedName("default_value")
    private String default_value;
    @SerializedName("groups")
    private Map<String, Integer> groups;

    public String getKey() {
        return key;
    }

    public String getDefault_value() {
        return default_value;
    }

    public Map<String, Integer> getGroups() {
        return groups;
    }

    @Override
    public String toString() {
        return "Config{key=" + key + ", default_value=" + default_value + ", groups=" + groups + '}';
    }
}
