/*
 * Gson target for the A/B file. config starts as an empty list, so getConfig is non-null when the
 * JSON has no config key.
 */
package com.qq.tools.gruoptest.abBean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The A/B data (cg.json): {"config": [Config, ...]}.
 */
public class TestConfigBean {
    @SerializedName("config")
    private List<Config> config = new ArrayList<>();

    public List<Config> getConfig() {
        return config;
    }

    @Override
    public String toString() {
        return "TestConfigBean{config=" + config + '}';
    }
}
