package com.google.ads.mediation.admob;

/**
 * Stand-in for the Google Mobile Ads SDK (not the real SDK): names the AdMob adapter whose network
 * extras a request carries.
 */
public class AdMobAdapter {
}
