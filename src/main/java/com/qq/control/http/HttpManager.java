/*
 * Turns a JSON object into a ready-to-run OkHttp POST to the configured pay URL. One lazily
 * created shared instance holds the client, with 30-second connect, read and write timeouts.
 * getApi only builds the Call, and the caller executes or enqueues it.
 */
package com.qq.control.http;

import com.qq.tools.obtainconfig.configBean.ConfigurationList;

import org.json.JSONObject;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Purchase verification client: posts the payload as JSON to the config's payUrl.
 */
public class HttpManager {
    private static HttpManager instance;
    private final OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build();

    public static HttpManager getSingleInstance() {
        if (instance == null) {
            instance = new HttpManager();
        }
        return instance;
    }

    private HttpManager() {

    }

    public Call getApi(JSONObject params) {
        RequestBody body = RequestBody.create(params.toString(), MediaType.get("application/json; charset=utf-8"));
        // The URL is read from ConfigurationList on every call, so ToolsUtil.initConfig must have
        // loaded the config before the first request.
        Request request = new Request.Builder().url(ConfigurationList.getJsonRootBean().getPayUrl()).post(body).build();
        return okHttpClient.newCall(request);
    }
}
