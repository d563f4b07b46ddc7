package com.google.android.gms.ads.initialization;

/**
 * Stand-in for the Google Mobile Ads SDK (not the real SDK): the status of an init, which carries
 * nothing.
 */
public interface InitializationStatus {
}
