/*
 * Gson-mapped network entry: a type, a channel, app credentials and one unit ID for each ad
 * format. The unit IDs have setters, so code can change them after parsing. Type, channel, appId
 * and appKey stay as parsed.
 */
package com.qq.tools.obtainconfig.configBean;

import com.google.gson.annotations.SerializedName;

/**
 * One ad network entry of the config (type max / admob / topon).
 */
public class AdsList {
    /**
     * ConfigurationList.checkAds counts an entry only when type is neither null nor empty.
     */
    @SerializedName("type")
    private String type;
    @SerializedName("channel")
    private String channel;
    @SerializedName("appId")
    private String appId;
    @SerializedName("appKey")
    private String appKey;
    @SerializedName("rewardId")
    private String rewardId;
    @SerializedName("interId")
    private String interId;
    @SerializedName("bannerId")
    private String bannerId;
    @SerializedName("nativeId")
    private String nativeId;

    public String getType() {
        return type;
    }

    public String getChannel() {
        return channel;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getRewardId() {
        return rewardId;
    }

    /**
     * Fields missing from the JSON stay null until one of these setters fills them.
     */
    public void setRewardId(String rewardId) {
        this.rewardId = rewardId;
    }

    public String getInterId() {
        return interId;
    }

    public void setInterId(String interId) {
        this.interId = interId;
    }

    public String getBannerId() {
        return bannerId;
    }

    public void setBannerId(String bannerId) {
        this.bannerId = bannerId;
    }

    public void setNativeId(String nativeId) {
        this.nativeId = nativeId;
    }
}
