/*
 * Holds the SDK version string that initAnalytics reports to analytics.
 */
package com.qq.control;

public class QQSDKVer {

	static final String ver = "2.5.4.2.12.1";
}
