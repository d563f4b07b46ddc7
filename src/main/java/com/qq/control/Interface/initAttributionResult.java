package com.qq.control.Interface;

/**
 * Receives what an attribution SDK returned. type is the configured attribution type ("dk", "af",
 * "tt", "adjust"); data is the SDK's answer (the AF conversion data as JSON, else the attribution
 * channel).
 */
public interface initAttributionResult {
    void onAttributionSuccess(String type, String data);

    void onAttributionFailed(String type, String msg);
}
