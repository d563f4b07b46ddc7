/*
 * Gson maps the ad section of the host config onto this class. It holds an on/off flag, the A/B
 * key, auto-load switches for rv, in and sp, two integer load types, a boolean flag and the
 * network entries. Only the entry list can be replaced after parsing.
 */
package com.qq.tools.obtainconfig.configBean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Ads {
    @SerializedName("isEnable")
    private boolean isEnable;
    /**
     * The A/B key that picks gromore (a) or sigmob (b) when a gromore entry is listed.
     */
    @SerializedName("abName")
    private String abName;
    @SerializedName("rvAutoLoaded")
    private boolean rvAutoLoaded;
    @SerializedName("inAutoLoaded")
    private boolean inAutoLoaded;
    @SerializedName("spAutoLoaded")
    private boolean spAutoLoaded;
    /**
     * Both load types are 0 when the JSON leaves them out, because Gson keeps primitive defaults;
     * missing booleans stay false.
     */
    @SerializedName("interLoadType")
    private int interLoadType;
    @SerializedName("adLoadType")
    private int adLoadType;
    @SerializedName("pangleIaaEnable")
    private boolean pangleIaaEnable;
    @SerializedName("list")
    private List<AdsList> list;

    public boolean getIsEnable() {
        return isEnable;
    }

    public String getAbName() {
        return abName;
    }

    public boolean isRvAutoLoaded() {
        return rvAutoLoaded;
    }

    public boolean isInAutoLoaded() {
        return inAutoLoaded;
    }

    public boolean isSpAutoLoaded() {
        return spAutoLoaded;
    }

    public int getInterLoadType() {
        return interLoadType;
    }

    public int getAdLoadType() {
        return adLoadType;
    }

    public boolean isPangleIaaEnable() {
        return pangleIaaEnable;
    }

    public List<AdsList> getList() {
        return list;
    }

    /**
     * getList then returns this same list object, so later changes to it are seen through the
     * config.
     */
    public void setList(List<AdsList> list) {
        this.list = list;
    }
}
