/*
 * Static holder for the parsed host config, plus null-safe checks of its sections. getJsonRootBean
 * returns null until setJsonRootBean runs; when initConfig fails to read or parse the file, it is
 * never set.
 */
package com.qq.tools.obtainconfig.configBean;

import android.text.TextUtils;

/**
 * Holds the host's SDK config, read by ToolsUtil.initConfig.
 */
public class ConfigurationList {
    private static JsonRootBean jsonRootBean;

    public static JsonRootBean getJsonRootBean() {
        return jsonRootBean;
    }

    public static void setJsonRootBean(JsonRootBean jsonRootBean) {
        ConfigurationList.jsonRootBean = jsonRootBean;
    }

    public static boolean checkEventTracking(Thinking thinking) {
        // TextUtils.isEmpty treats null and "" alike, so appId and url must both be non-empty.
        return thinking != null && !TextUtils.isEmpty(thinking.getAppId()) && !TextUtils.isEmpty(thinking.getUrl());
    }

    public static boolean checkAttribution(Attribution attribution) {
        return attribution != null && attribution.getList() != null;
    }

    public static boolean checkAds(AdsList adsList) {
        // A null entry, or one with no type, is rejected.
        return adsList != null && !TextUtils.isEmpty(adsList.getType());
    }
}
