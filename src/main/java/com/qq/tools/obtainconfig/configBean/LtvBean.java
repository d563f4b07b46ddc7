/*
 * Carries the details of one ad event from the ad code to callbacks such as
 * BannerAdListener.onImpression and RewardAdLoadListener.onLoaded. Mediation type, ad type and
 * currency are set in the constructor and cannot change afterwards. Every other value is filled in
 * later through setters, in any order. Only mediation type, network name, ad unit id, eCPM and
 * revenue can be read back through this class; the other setters store values that have no getter
 * here.
 */
package com.qq.tools.obtainconfig.configBean;

/**
 * One ad event's record (request, load, show, revenue), handed to the listeners.
 */
public class LtvBean {
    /**
     * "max", "topon" or "admob": the ad pools are keyed by it.
     */
    private final String mediationType;
    private final String adType;
    private final String currency;
    private int seq;
    private int poll;
    private String tech;
    /**
     * This is the only field with a starting value, so getNetworkName returns "" rather than null
     * until a setter changes it. Every other String field starts as null.
     */
    private String networkName = "";
    private String networkCode;
    private String networkMsg;
    private String polymericNetwork;
    private String placementId;
    private String adUnitId;
    private String scene;
    private String abFlag;
    /**
     * All three amounts start at 0.0, so an eCPM or revenue that was never set reads the same as a
     * real zero.
     */
    private double ecpm;
    private double dkECpm;
    private double revenue;

    public LtvBean(String mediationType, String adType, String currency) {
        this.mediationType = mediationType;
        this.adType = adType;
        this.currency = currency;
    }

    public String getMediationType() {
        return mediationType;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public void setPoll(int poll) {
        this.poll = poll;
    }

    public void setTech(String tech) {
        this.tech = tech;
    }

    public String getNetworkName() {
        return networkName;
    }

    public void setNetworkName(String networkName) {
        this.networkName = networkName;
    }

    public void setNetworkCode(String networkCode) {
        this.networkCode = networkCode;
    }

    public void setNetworkMsg(String networkMsg) {
        this.networkMsg = networkMsg;
    }

    public void setPolymericNetwork(String polymericNetwork) {
        this.polymericNetwork = polymericNetwork;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public void setAbFlag(String abFlag) {
        this.abFlag = abFlag;
    }

    public double getEcpm() {
        return ecpm;
    }

    public void setEcpm(double ecpm) {
        this.ecpm = ecpm;
    }

    public void setDkECpm(double dkECpm) {
        this.dkECpm = dkECpm;
    }

    public double getRevenue() {
        return revenue;
    }

    public void setRevenue(double revenue) {
        this.revenue = revenue;
    }
}
