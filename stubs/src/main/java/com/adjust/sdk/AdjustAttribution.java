package com.adjust.sdk;

/**
 * Stand-in for Adjust's attribution: the Adjust device id and the network the install is
 * attributed to.
 */
public class AdjustAttribution {
    public String adid;
    public String network;
}
