package com.qq.control.adsmanager;

/**
 * State every ad source shares: country, group, the id of its current request and its eCPM.
 * TRewardImpl, TInterImpl and the per-network adapters extend it; TRewardImpl reads and stamps
 * the request id through this type. The reward adapters take their IRvAd accessors of this state
 * from here.
 */
public class AdsInstance {

    protected String countryCode = "";
    protected int mGroup = 0;
    protected String requestId;
    protected double mECpm = 0;

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public double ecpm() {
        return mECpm;
    }

    public int group() {
        return mGroup;
    }

    public void setAdsGroup(int group) {
        mGroup = group;
    }

    public String countryCode() {
        return countryCode;
    }

    public String getAdLoadId() {
        return requestId;
    }
}
