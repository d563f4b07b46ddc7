/*
 * Gson maps sdk_config.json onto this root. It holds the server location, the package name, three
 * booleans, the thinking, attribution and ads sections, and the pay URL. There are no setters, so
 * values change only when a new config is parsed into ConfigurationList.
 */
package com.qq.tools.obtainconfig.configBean;

import com.google.gson.annotations.SerializedName;

/**
 * The host's SDK config (assets/sdk_config.json).
 */
public class JsonRootBean {
    /**
     * Config server base URL; the A/B file is domain + id + uri + "cg.json".
     */
    @SerializedName("domain")
    private String domain;
    @SerializedName("uri")
    private String uri;
    @SerializedName("packageName")
    private String packageName;
    /**
     * Booleans missing from the JSON stay false.
     */
    @SerializedName("isCn")
    private boolean isCn;
    @SerializedName("isGp")
    private boolean isGp;
    @SerializedName("isOnlineEarning")
    private boolean isOnlineEarning;
    /**
     * A missing section is null; checkEventTracking and checkAttribution in ConfigurationList
     * guard against that.
     */
    @SerializedName("thinking")
    private Thinking thinking;
    @SerializedName("attribution")
    private Attribution attribution;
    @SerializedName("ads")
    private Ads ads;
    /**
     * Purchase-verification URL (HttpManager posts to it).
     */
    @SerializedName("payUrl")
    private String payUrl;

    public String getDomain() {
        return domain;
    }

    public String getUri() {
        return uri;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isCn() {
        return isCn;
    }

    public boolean isGp() {
        return isGp;
    }

    public boolean getIsOnlineEarning() {
        return isOnlineEarning;
    }

    public Thinking getThinking() {
        return thinking;
    }

    public Attribution getAttribution() {
        return attribution;
    }

    public Ads getAds() {
        return ads;
    }

    /**
     * HttpManager.getApi reads this on every request, so a newly set config applies to the next
     * call.
     */
    public String getPayUrl() {
        return payUrl;
    }
}
