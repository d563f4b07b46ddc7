package com.tiktok;

import android.content.Context;

import standin.AdNetworks;

/**
 * Stand-in for the TikTok Business SDK: no server is reached. It keeps the config and answers the
 * init callback on the main looper (fail when the TikTok app id is empty). Each call is logged
 * under tag "StandIn".
 */
public class TikTokBusinessSdk {
    public static TTConfig config;

    public static void initializeSdk(TTConfig ttConfig, TTInitCallback callback) {
        config = ttConfig;
        AdNetworks.log("TikTokBusinessSdk.initializeSdk appId=" + ttConfig.appId + " ttAppId=" + ttConfig.ttAppId);
        AdNetworks.post(() -> {
            if (ttConfig.ttAppId == null || ttConfig.ttAppId.isEmpty()) {
                callback.fail(-1, "ttAppId is empty");
            } else {
                callback.success();
            }
        });
    }

    public static class TTConfig {
        public final Context context;
        public String appId;
        public String ttAppId;

        public TTConfig(Context context) {
            this.context = context;
        }

        public TTConfig setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public TTConfig setTTAppId(String ttAppId) {
            this.ttAppId = ttAppId;
            return this;
        }
    }

    public interface TTInitCallback {
        void success();

        void fail(int code, String msg);
    }
}
