package com.applovin.sdk;

/**
 * Stand-in for the AppLovin SDK (not the real SDK): the configuration handed to the init listener,
 * which carries nothing.
 */
public class AppLovinSdkConfiguration {
}
