/*
 * Fetches an A/B test configuration JSON over HTTP with OkHttp, retries failed attempts after a
 * delay, and keeps the parsed result as a shared static bean. The caller registers an
 * InitAbTestResult listener and sets the request start time, then calls getApi. The asynchronous
 * callback either stores and persists the JSON and reports success, or reports failure. Each
 * outcome that ends an attempt appends a timing and status entry to mABReportList. Listener
 * callbacks are always posted to the main looper, because OkHttp delivers results on its own
 * background threads.
 */
package com.qq.tools.gruoptest;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.qq.tools.ToolsUtil;
import com.qq.tools.Util_Loggers;
import com.qq.tools.Util_WorkExecutor;
import com.qq.tools.encrypt.Util_Hash;
import com.qq.tools.gruoptest.abBean.TestConfigBean;
import com.qq.tools.obtainconfig.configBean.ConfigurationList;
import com.qq.tools.obtainconfig.configBean.JsonRootBean;
import com.qq.tools.savedata.Util_CommPrefers;

import java.io.IOException;
import java.net.Proxy;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpConfigManager {

    /**
     * Created lazily on the first getSingleInstance call and reused after that, so the retry
     * counters and report list last across every request.
     */
    private static HttpConfigManager instance;
    private InitAbTestResult initAbTestResult;
    /**
     * Starts as an empty bean and is replaced only when a response parses successfully, so readers
     * see either the default or the latest good configuration.
     */
    public static TestConfigBean testConfigBean = new TestConfigBean();
    /**
     * Start of the current attempt in milliseconds; saveDuration subtracts it from the current
     * time, so it must be set before a request is sent.
     */
    private long requestTime = 0;
    public int responseCode = 0;
    /**
     * Counts 5xx retries; the success path sets it to 4, which is at or above the limit of 3, so
     * later 5xx responses fail without retrying.
     */
    public int retryAbHttpCount = 0;
    /**
     * Counts retries after transport failures; it is raised here and not reset anywhere in this
     * class.
     */
    public int retryonFailureHttpCount = 0;
    /**
     * One entry per reported outcome, each a single-key map from the success flag to a JSON array
     * string holding code, msg and duration.
     */
    private List< Map< Boolean, String >> mABReportList = new LinkedList< Map< Boolean, String >>();

    public static HttpConfigManager getSingleInstance() {
        if (instance == null) {
            instance = new HttpConfigManager();
        }
        return instance;
    }

    public long getRequestTime() {
        return requestTime;
    }

    private HttpConfigManager() {

    }

    public void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }

    public void setInitAbTestResult(InitAbTestResult initAbTestResult) {
        this.initAbTestResult = initAbTestResult;
    }

    public interface InitAbTestResult {
        void initAbTestSuccess();

        void initAbTestFailed();
    }

    public static TestConfigBean getTestConfigBean() {
        return testConfigBean;
    }

    public static void setTestConfigBean(TestConfigBean testConfigBean) {
        HttpConfigManager.testConfigBean = testConfigBean;
    }

    public void getApi() {
        getSingleInstance().createHttpApi();
    }

    private void createHttpApi() {
        // Debug builds log full request and response bodies; other builds bypass any system proxy
        // and connect directly.
        boolean debug = ToolsUtil.debug;
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient
                .Builder().retryOnConnectionFailure(true)
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS);
        if (!debug) {
            okHttpClientBuilder.proxy(Proxy.NO_PROXY);
        } else {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            okHttpClientBuilder.addInterceptor(loggingInterceptor);
        }
        CacheControl.Builder cacheBuilder = new CacheControl.Builder().noStore();
        cacheBuilder.maxStale(5, TimeUnit.SECONDS);
        CacheControl cacheControl = cacheBuilder.build();
        try {
            // The manifest flag picks cg_test.json over cg.json; both URLs are the domain, a
            // 6-character id derived from the package name, the uri, and the file name.
            boolean debugCheck = ToolsUtil.readValueFromManifestForDebugModel("DEBUG_MODEL");
            JsonRootBean jsonRootBean = ConfigurationList.getJsonRootBean();
            String httpUrl;
            if (debugCheck) {
                httpUrl = jsonRootBean.getDomain() + Util_Hash.generateUniqueId(jsonRootBean.getPackageName(), 6) + jsonRootBean.getUri() + "cg_test.json";
            } else {
                httpUrl = jsonRootBean.getDomain() + Util_Hash.generateUniqueId(jsonRootBean.getPackageName(), 6) + jsonRootBean.getUri() + "cg.json";
            }
            Util_Loggers.LogE("HttpAbTestManager data url===" + httpUrl);
            Request request = new Request.Builder().get().cacheControl(cacheControl)
                    .url(httpUrl).build();
            OkHttpClient okHttpClient = okHttpClientBuilder.build();
            Call call = okHttpClient.newCall(request);
            enqueueConfigRequest(call);
        } catch (Exception e) {
            Util_Loggers.LogE("Request URL error==" + e);
        }
    }

    public void enqueueConfigRequest(Call call) {
        // Reset so that responseCode reflects only this attempt until a response or the final
        // failure sets it.
        responseCode = 0;//请求后默认code
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Up to 5 retries, each 5 seconds after the failure, so a request that keeps
                // failing makes 6 attempts and is reported only once, after the last one.
                if (retryonFailureHttpCount < 5) {
                    retryonFailureHttpCount++;
                    Util_WorkExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // The start time is refreshed before each retry so the reported
                            // duration covers only the final attempt.
                            setRequestTime(ToolsUtil.getCurrentTimeMillis());
                            getApi();
                        }
                    }, 5, TimeUnit.SECONDS);
                } else {
                    // 9999 marks a client-side failure with no HTTP status, unlike the codes taken
                    // from real responses.
                    responseCode = 9999;//客户端请求失败默认code
                    saveDuration(false, responseCode, e.getMessage());
                    Util_Loggers.LogE("json download error==" + e);
                    if (initAbTestResult != null) {
                        new Handler(Looper.getMainLooper()).post(() -> {
                            if (initAbTestResult != null) {
                                initAbTestResult.initAbTestFailed();
                            }
                        });
                    }
                }

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                responseCode = response.code();//获取返回code
                if (responseCode != 200) {
                    // Every non-200 response is reported, retried or not; for example, four 503
                    // responses in a row give counter values 1, 2 and 3 with three retries, and
                    // the fourth fails, leaving four report entries.
                    saveDuration(false, response.code(), response.message());
                    Util_Loggers.LogE("json download error==" + responseCode);
                    // Server errors (500 and above) are retried at most 3 times, 5 seconds apart;
                    // a 4xx code, or a server error once the retries are used up, delivers
                    // initAbTestFailed.
                    if (responseCode >= 500 && retryAbHttpCount < 3) {//服务器返回
                        retryAbHttpCount++;
                        Util_WorkExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                setRequestTime(ToolsUtil.getCurrentTimeMillis());
                                getApi();
                            }
                        }, 5, TimeUnit.SECONDS);
                    } else if (initAbTestResult != null) {
                        new Handler(Looper.getMainLooper()).post(() -> {
                            if (initAbTestResult != null) {
                                initAbTestResult.initAbTestFailed();
                            }
                        });
                    }
                    // Only this branch closes the response explicitly; the 200 branch reads the
                    // body with string(), which consumes it.
                    response.close();
                } else {
                    String msg = response.body().string();
                    if (msg != null) msg = msg.trim();
                    else msg = "";
                    // A body that is null or only whitespace counts as failure and is reported
                    // with the code -200, so it is told apart from a real HTTP status.
                    if (TextUtils.isEmpty(msg)) {
                        saveDuration(false, -200, "msg is null");
                        Util_Loggers.LogE("msg===" + msg + "callback to initAbTestFailed");
                        new Handler(Looper.getMainLooper()).post(() -> {
                            if (initAbTestResult != null) {
                                initAbTestResult.initAbTestFailed();
                            }
                        });
                    } else {
                        // Set as soon as a non-empty body arrives, even if parsing fails below,
                        // which disables 5xx retries for any later request.
                        retryAbHttpCount = 4;
                        Util_Loggers.LogE("Request config result successful, onResponse===" + msg);
                        try {
                            // A body that is valid JSON but not an object, such as an array, is
                            // rejected before Gson maps it; malformed JSON throws here and reaches
                            // the catch below.
                            if (!JsonParser.parseString(msg).isJsonObject()) {
                                saveDuration(false, response.code(), "HttpConfig response is not object: " + msg);
                                if (initAbTestResult != null) {
                                    new Handler(Looper.getMainLooper()).post(() -> {
                                        if (initAbTestResult != null) {
                                            initAbTestResult.initAbTestFailed();
                                        }
                                    });
                                }
                                return;
                            }
                            testConfigBean = new Gson().fromJson(msg, TestConfigBean.class);
                            // The raw string is persisted only after Gson succeeds, so a body that
                            // cannot be mapped is never saved.
                            Util_CommPrefers.saveAbNetworkData(msg);
                            Util_Loggers.LogE(HttpConfigManager.testConfigBean.toString());
                            saveDuration(true, response.code(), "");
                            if (initAbTestResult != null) {
                                new Handler(Looper.getMainLooper()).post(() -> {
                                    // Checked again: the listener may be cleared before this runs.
                                    if (initAbTestResult != null) {
                                        initAbTestResult.initAbTestSuccess();
                                    }
                                });
                            }
                        } catch (Throwable e) {
                            saveDuration(false, response.code(), "HttpConfig response is Throwable: " + e.toString() + msg);
                            if (initAbTestResult != null) {
                                new Handler(Looper.getMainLooper()).post(() -> {
                                    if (initAbTestResult != null) {
                                        initAbTestResult.initAbTestFailed();
                                    }
                                });
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns the live list, not a copy, so callers see entries added later and can change it.
     */
    public List< Map< Boolean, String >> getmABReportList() {
        return mABReportList;
    }

    private void saveDuration(boolean resultStates, int code, String msg) {

        long duration = (ToolsUtil.getCurrentTimeMillis() - getRequestTime());
        Util_Loggers.LogE("resultStates" + resultStates + "code" + code + "msg" + msg + "duration" + duration);
        JSONArray jsonArray_Report = new JSONArray();
        JSONObject obj = new JSONObject();
        try {
            obj.put("code", code);
            obj.put("msg", msg);
            // Milliseconds become seconds as a float; for example, a start time of 10000 and an
            // end of 11500 give a duration of 1500, stored as 1.5.
            obj.put("duration", duration / 1000.0f);
            jsonArray_Report.put(obj);
        } catch (Exception e) {

        }
        Map< Boolean, String > mapResult = new HashMap<>();
        // The map holds one key, so each entry records exactly one outcome; a success maps true to
        // an array such as [{"code":200,"msg":"","duration":1.5}].
        mapResult.put(resultStates, jsonArray_Report.toString());
        mABReportList.add(mapResult);

    }

}
