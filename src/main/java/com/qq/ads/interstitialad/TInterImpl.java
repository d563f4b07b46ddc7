/*
 * Combines interstitial ads from three mediation adapters, Topon, Max and Admob, behind the single
 * IInAd interface that a manager drives. init builds the request queue from the strategy engine,
 * along with each channel's polling count and timeout and the polling interval, and prepares the
 * adapters for that queue. loadIs then requests each channel once in turn, waiting for a load, a
 * failure or a timeout before moving on. After that it polls the channels round-robin until every
 * channel has used its count. Each loaded adapter joins a per-channel pool trimmed to its two
 * highest-eCPM entries, and showIs plays the highest-eCPM ready ad across all pools, falling back
 * to the shared Topon adapter. Request state, timeouts and pools live in instance fields driven by
 * one main-looper Handler, while the three base adapters and the allowed tiers are static.
 */
package com.qq.ads.interstitialad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.ads.AXMAdPoolRegistry;
import com.qq.ads.AXMCounter;
import com.qq.ads.AllInitAdsImpl;
import com.qq.ads.InitAdsImpl;
import com.qq.ads.admob.admobInterstitialad.AdmobInterImpl;
import com.qq.ads.max.MaxInterstitialad.MaxInterImpl;
import com.qq.ads.topon.toponInterstitialad.ToponInterImpl;
import com.qq.control.Interface.IInAd;
import com.qq.control.Interface.InterManagerListener;
import com.qq.control.adsmanager.AdsInstance;
import com.qq.tools.ToolsUtil;
import com.qq.tools.Util_Loggers;
import com.qq.tools.obtainconfig.configBean.LtvBean;
import com.qq.tools.strategy.StrategyConditions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 【三端聚合插屏广告策略：】
 * 1、初始化时分别实例化 topon、max、admob 三个广告，
 * 2、按策略顺序先执行真实请求，再按配置次数轮询请求，
 * 3、加载成功的广告加入对应渠道的缓存池，每个渠道最多缓存两个，
 * 4、展示时永远展示所有缓存池中 ecpm 最大的广告实例。
 * */
public class TInterImpl extends AdsInstance implements IInAd {

    static IInAd nowLoadIn;
    /**
     * Receives every adapter event forwarded by setFullListener; when it is null, events are still
     * acted on internally but go nowhere else.
     */
    private InterManagerListener mListener;
    /**
     * Holds the activity given to loadIs weakly; every request and every auto-reload reads it and
     * gives up when it has been collected.
     */
    private WeakReference<Activity> mRefAct;
    /**
     * Comes from init's loadIsImmediately flag; when true, a close or a failed show starts a new
     * loadIs cycle.
     */
    private boolean mIsAutoLoaded = false;
    private boolean mIsFlowAd = true;        //是否是聚合广告
    private double mAdLoadSuccessTime;        //广告加载成功回调时间
    private String mScenes;        //广告位
    private Handler mHandler;
    /**
     * Static, so every instance shares it, and each run of initAdQueueFromStrategy replaces it
     * wholesale; inside this class it is only read through getAllowedTiers.
     */
    private static List<Integer> allowedTiers = new ArrayList<>();

    /**
     * Static base adapters created by init; a later init on any instance replaces them for all
     * instances, and getToponECPM reads the Topon one without an instance.
     */
    static IInAd iInAdTopon;
    static IInAd iInAdMax;
    static IInAd iInAdAdmob;
    // 广告运行状态：停止、请求中、展示中
    static class RunInWhere {
        /**
         * STOP is only the starting value; init and loadIs set DIP, showIs sets PLAYING, and
         * handleNextRequest stops advancing the request chain while PLAYING holds.
         */
        private static final int RunInWhere_STOP = 0;
        private static final int RunInWhere_PLAYING = 100;
        private static final int RunInWhere_DIP = 1;
    }
    private int iRunInWhere = RunInWhere.RunInWhere_STOP;


    private int TIMER_MAX = 3;
    private String mLoadId = "";
    private String minterstitialId = "";
    private int lastLoadId = 0;
    private int iTimerRunWhere = 0;
    private int postDelayTime = 5;


    // === 轮询相关属性 ===

    /**
     * 请求阶段
     */
    private enum RequestPhase {
        /**
         * In the real phase each channel of the round's order is requested once, the next starting
         * as soon as the previous one loads, fails or times out; polling follows when the order is
         * exhausted.
         */
        REAL_REQUEST,      // 真实请求阶段：按队列依次请求
        POLLING_REQUEST    // 轮询阶段：按配置次数循环请求各渠道
    }

    // 当前阶段
    private RequestPhase currentPhase = RequestPhase.REAL_REQUEST;

    // 配置相关
    private Map<String, Integer> pollingConfig = new ConcurrentHashMap<>();
    /**
     * Per-channel timeouts in seconds from the strategy, 60 when a channel has no entry;
     * pollingConfig above holds per-channel polling counts, 3 when absent.
     */
    private Map<String, Integer> timeoutConfig = new ConcurrentHashMap<>();
    /**
     * Minimum gap between two polling requests to the same channel; the strategy supplies it in
     * seconds and initPollingConfig converts it.
     */
    private int pollingInterval = 5000; // 轮询间隔（毫秒）

    // 状态跟踪
    private Map<String, Integer> currentPollingCount = new ConcurrentHashMap<>();
    /**
     * Latest dispatch time per channel, written in both phases and never cleared, so the first
     * poll of a channel can still wait out the interval counted from its real request.
     */
    private Map<String, Long> lastRequestTime = new ConcurrentHashMap<>();
    /**
     * Pending timeout task per adapter, so a load or failure callback cancels the timer of exactly
     * the adapter that answered.
     */
    private Map<IInAd, Runnable> timeoutRunnables = new ConcurrentHashMap<>();

    /**
     * Carries timeouts, polling steps and interval waits; resetRequestState and destroy drop all
     * of its callbacks at once.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Keeps at most one polling step queued; the runnable clears the flag before running, so the
     * step it starts can queue the next one.
     */
    private boolean nextPollingScheduled = false;
    private final Runnable nextPollingRunnable = () -> {
        nextPollingScheduled = false;
        executeNextPollingRequest();
    };

    // 请求队列
    private List<String> realRequestQueue = new ArrayList<>();      // 真实请求队列
    /**
     * Rebuilt by startRealRequestPhase at each loadIs from the reordered queue; both phases walk
     * this list, while realRequestQueue keeps the strategy order.
     */
    private List<String> pollingRequestQueue = new ArrayList<>();   // 轮询请求队列（等同于真实请求队列）

    // 当前索引
    private int currentRealRequestIndex = 0;
    /**
     * Cursors into pollingRequestQueue, reset to 0 at each loadIs; the polling cursor wraps modulo
     * the queue size.
     */
    private int currentPollingIndex = 0;

    private enum SerialAdStep { NONE, TOPON, MAX, ADMOB }
    private SerialAdStep currentStep = SerialAdStep.NONE;

    // 当前请求的通道
    private String currentRequestChannel;
    // 当前正在使用的适配器
    private IInAd currentRequestAdapter;

    // 当前平台策略
    private final List<String> adQueueNames = new ArrayList<>();


    // 各渠道已加载广告的缓存池
    private final Map<String, List<IInAd>> cachePools = new ConcurrentHashMap<>();
    // 广告到平台索引
    private final Map<IInAd, String> adapterToChannelMap = new ConcurrentHashMap<>();

    // === 独立的请求适配器，避免相互覆盖 ===
    private IInAd currentAdmobAdapter;  // 当前Admob请求适配器
    /**
     * Current adapters for the next Max and Admob request. Each starts as the static base adapter
     * and is replaced by a fresh instance whenever it already holds a ready ad, so pooled ads are
     * not reloaded. currentRequestAdapter names the one adapter whose answer may advance the
     * chain.
     */
    private IInAd currentMaxAdapter;    // 当前Max请求适配器

    /**
     * Channel names as they appear in the strategy order; any other name in the queue has no
     * adapter and is passed over.
     */
    private static final String CHANNEL_TOPON = "topon";
    private static final String CHANNEL_MAX = "max";
    private static final String CHANNEL_ADMOB = "admob";

    private int currentIndex = 0;

    private int currentRequestCycleCount = 0;
    /**
     * Raised on every loadIs while the matching ad list exists, reset to 0 when an ad of that
     * channel is shown, and reported to AXMCounter.
     */
    private int toponLoadSuccessNoShowCount = 0;
    private int maxLoadSuccessNoShowCount = 0;
    // 上一次展示的聚合渠道
    private String lastShowAggregator = "";

    public TInterImpl() {
        // 构造函数中确保集合初始化
        ensureCollectionsInitialized();
    }

    /**
     * Returns the static list itself rather than a copy, or a new empty list when the field is
     * null.
     */
    public static List<Integer> getAllowedTiers() {
        return allowedTiers == null ? new ArrayList<>() : allowedTiers;
    }

    // 确保所有集合都已初始化
    private void ensureCollectionsInitialized() {
        // The fields are created at declaration, so these checks only rebuild a collection that
        // has become null; existing contents are kept.
        if (currentPollingCount == null) {
            currentPollingCount = new ConcurrentHashMap<>();
        }
        if (lastRequestTime == null) {
            lastRequestTime = new ConcurrentHashMap<>();
        }
        if (timeoutRunnables == null) {
            timeoutRunnables = new ConcurrentHashMap<>();
        }
        if (realRequestQueue == null) {
            realRequestQueue = new ArrayList<>();
        }
        if (pollingRequestQueue == null) {
            pollingRequestQueue = new ArrayList<>();
        }
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
    }


    @Override
    public void setIsManagerListener(InterManagerListener imanagerlistener) {
        mListener = imanagerlistener;
    }

    @Override
    public void clearIn() {
    }

    /**
     * Must run before loadIs. It creates the base adapters and maps each one to its channel. It
     * reads the polling config before building the queue, and only then initialises the adapters
     * named in that queue.
     */
    @Override
    public void init(String id, boolean loadIsImmediately,int isIdNums) {
        this.mIsAutoLoaded = loadIsImmediately;
        this.minterstitialId = id;
        // Leaves STOP; requests stop advancing only once showIs sets PLAYING.
        this.iRunInWhere = RunInWhere.RunInWhere_DIP;

        // 初始化时再次确保集合已创建
        ensureCollectionsInitialized();

        // 初始化真正可用的适配器
        iInAdTopon = new ToponInterImpl();
        iInAdMax = new MaxInterImpl();
        iInAdAdmob = new AdmobInterImpl();

        // 初始化独立的适配器缓存
        currentMaxAdapter = iInAdMax;
        currentAdmobAdapter = iInAdAdmob;

        // 双向映射
        adapterToChannelMap.put(iInAdMax, CHANNEL_MAX);
        // removeFromCachePool uses this map to find the pool and counters of a shown adapter;
        // createNewAdapter adds every new Max and Admob instance to it.
        adapterToChannelMap.put(iInAdTopon, CHANNEL_TOPON);
        adapterToChannelMap.put(currentAdmobAdapter, CHANNEL_ADMOB);

        // 使用put方法初始化，即使集合已存在
        currentPollingCount.put(CHANNEL_TOPON, 0);
        currentPollingCount.put(CHANNEL_MAX, 0);
        currentPollingCount.put(CHANNEL_ADMOB, 0);

        // 使用engine获取策略配置
        initPollingConfig();

        // Order matters: initAdaptersByQueueOnly reads realRequestQueue, which this call fills.
        initAdQueueFromStrategy();

        initAdaptersByQueueOnly();

    }

    /**
     * 根据策略队列初始化需要的适配器
     */
    private void initAdaptersByQueueOnly() {
        if (realRequestQueue == null || realRequestQueue.isEmpty()) {
            log("Real request queue is empty, skipping adapter initialization");
            return;
        }


        // 从策略队列中确定需要的渠道（仅接受max/topon/admob）
        String toponInterId =   InitAdsImpl.getToponAdlist() != null ?  InitAdsImpl.getToponAdlist().getInterId() : "";
        // A missing ad list yields an empty ad unit id, which is still passed to the adapter's
        // init.
        String maxInterId = InitAdsImpl.getMaxAdlistAdlist() != null ? InitAdsImpl.getMaxAdlistAdlist().getInterId() : "";
        String admobInterId = InitAdsImpl.getAdmobAdlist() != null ?InitAdsImpl.getAdmobAdlist().getInterId() : "";


        // A channel listed twice is initialised twice and gets a new listener each time; adapters
        // of channels absent from the queue get neither an id nor a listener here.
        for (String channel : realRequestQueue) {
            if (channel == null) continue;

            switch (channel) {
                case CHANNEL_MAX:
                    // 只有当currentMaxAdapter不为null时才初始化
                    if (currentMaxAdapter != null) {
                        // false means no load starts here; every channel is initialised with 1 as
                        // the last argument.
                        currentMaxAdapter.init(maxInterId, false, 1);
                        setFullListener(currentMaxAdapter);
                    }
                    break;
                case CHANNEL_ADMOB:
                    // 只有当currentAdmobAdapter不为null时才初始化
                    if (currentAdmobAdapter != null) {
                        currentAdmobAdapter.init(admobInterId, false, 1);
                        setFullListener(currentAdmobAdapter);
                    }
                    break;
                case CHANNEL_TOPON:
                    // 只有当iInAdTopon不为null时才初始化
                    if (iInAdTopon != null) {
                        iInAdTopon.init(toponInterId, false, 1);
                        setFullListener(iInAdTopon);
                    }
                    break;
                default:
                    // 不支持的渠道，忽略
                    break;
            }
        }


    }

    /**
     * 初始化轮询配置
     */
    private void initPollingConfig() {
        // Without an engine the map is null and all defaults remain: 3 polls and 60 seconds per
        // channel, and a 5000 ms interval.
        Map<String, Object> strategyMap = AllInitAdsImpl.engine != null ? AllInitAdsImpl.engine.getPollingStrategy("inter", StrategyConditions.DeviceInfo.get()) : null;

        if (strategyMap != null) {
            // 轮询次数
            Object pollingCountsObj = strategyMap.get("polling_counts");
            // Entries are merged with putAll, so channels the strategy omits keep the defaults
            // applied by getMapIntOrDefault.
            if (pollingCountsObj instanceof Map) {
                @SuppressWarnings("unchecked")
                Map<String, Integer> pollingCounts = (Map<String, Integer>) pollingCountsObj;
                if (pollingCounts != null) {
                    this.pollingConfig.putAll(pollingCounts);
                }
            }

            // 超时时间
            Object timeoutsObj = strategyMap.get("timeouts");
            if (timeoutsObj instanceof Map) {
                @SuppressWarnings("unchecked")
                Map<String, Integer> timeouts = (Map<String, Integer>) timeoutsObj;
                if (timeouts != null) {
                    this.timeoutConfig.putAll(timeouts);
                }
            }

            // 轮询间隔
            Object intervalObj = strategyMap.get("polling_interval");
            // Only an Integer value is taken; seconds become milliseconds, so 8 gives 8000.
            if (intervalObj instanceof Integer) {
                Integer interval = (Integer) intervalObj;
                if (interval != null) {
                    this.pollingInterval = interval * 1000;
                }
            }
        }

        logPollingConfig();
    }

    /**
     * 记录轮询配置到日志
     */
    private void logPollingConfig() {

         // Builds the log only when ToolsUtil.debug is set; the order is fetched from the engine
         // again, so it shows the strategy order, not any default queue.
         if (ToolsUtil.debug) {
            StringBuilder configLog = new StringBuilder("Polling config - ");

            // 从engine获取顺序信息
            List<String> order = AllInitAdsImpl.engine != null ? AllInitAdsImpl.engine.getRequestOrder("inter", StrategyConditions.DeviceInfo.get()) : new ArrayList<>();
            for (int i = 0; i < order.size(); i++) {
                String channel = order.get(i);
                // Uses the same defaults as the request code, 3 polls and 60 seconds, so the log
                // matches what will happen.
                int pollingCount = pollingConfig.getOrDefault(channel, 3);
                int timeoutSec = timeoutConfig.getOrDefault(channel, 60);
                configLog.append(channel)
                        .append("(pos:").append(i)
                        .append(",count:").append(pollingCount)
                        .append(",timeout:").append(timeoutSec).append("s) ");
            }

            configLog.append("| Interval: ").append(pollingInterval / 1000).append("s");
            Util_Loggers.LogE(configLog.toString());

        }
     }

    /**
     * 根据策略的请求顺序动态构建请求队列
     */
    private void initAdQueueFromStrategy() {
        // 1. 防御性检查：确保列表已经初始化
        if (adQueueNames == null) {
            log("adQueueNames is null, cannot initialize");
            return;
        }

        // 2. 清空并初始化
        adQueueNames.clear();

        // 3. 通过engine获取请求顺序和允许的层级
        List<String> order = AllInitAdsImpl.engine != null ? AllInitAdsImpl.engine.getRequestOrder("inter", StrategyConditions.DeviceInfo.get()) : null;
        // Replaces the static list for every instance; without an engine it becomes an empty list.
        allowedTiers = AllInitAdsImpl.engine != null ? AllInitAdsImpl.engine.getAllowedChannelLevels("inter", StrategyConditions.DeviceInfo.get()) : new ArrayList<>();

        // 4. 更新请求队列
        if (realRequestQueue == null) {
            realRequestQueue = new ArrayList<>();
        }
        realRequestQueue.clear();

        // 若策略没有请求顺序，则使用默认队列
        if (order == null || order.isEmpty()) {
            // Default order when the strategy gives none: max, topon, admob.
            realRequestQueue.add(CHANNEL_MAX);
            realRequestQueue.add(CHANNEL_TOPON);
            realRequestQueue.add(CHANNEL_ADMOB);
        } else {
            for (String channel : order) {
                // Empty names are dropped, but names are not checked against the three known
                // channels.
                if (!TextUtils.isEmpty(channel)) {
                    realRequestQueue.add(channel);
                }
            }
        }

        // 兜底：如果仍然为空，则使用默认队列
        if (realRequestQueue.isEmpty()) {
            // Reached when every name in the strategy order was empty.
            realRequestQueue.add(CHANNEL_MAX);
            realRequestQueue.add(CHANNEL_TOPON);
            realRequestQueue.add(CHANNEL_ADMOB);
        }

        // 初始化轮询队列
        if (pollingRequestQueue == null) {
            pollingRequestQueue = new ArrayList<>();
        }
        pollingRequestQueue.clear();
        // Initial copy only; startRealRequestPhase rebuilds this list at every loadIs.
        pollingRequestQueue.addAll(realRequestQueue);
    }



    /**
     * Starts a full cycle: state is reset, the no-show counters are raised and reported, then the
     * real phase begins. Calling it while a cycle runs abandons that cycle and restarts from the
     * first channel.
     */
    @Override
    public void loadIs(Activity act) {

        // Leaving PLAYING lets the chain, halted by the last showIs, advance again.
        iRunInWhere = RunInWhere.RunInWhere_DIP;
        mRefAct = new WeakReference<>(act);

        Util_Loggers.LogE("Started full polling cycle");

        // 确保集合已初始化
        ensureCollectionsInitialized();

        // 重置轮询状态
        resetRequestState();

        currentRequestCycleCount++; // 请求周期+1
         if(InitAdsImpl.getToponAdlist() != null){
            // The counter rises with each cycle whether or not Topon loads and returns to 0 only
            // when a Topon ad is shown; the reported eCPM is -1 when the Topon adapter has no
            // ready ad.
            toponLoadSuccessNoShowCount++; // Topon成功未展示+1
            AXMCounter.recordLoadSuccessButNoShow(
                    "inter",
                    InitAdsImpl.getToponAdlist().getInterId(),
                    getToponECPM(),
                    toponLoadSuccessNoShowCount
            );
        }

        if(InitAdsImpl.getMaxAdlistAdlist() != null){
            // Same for Max; getMaxECPM reports the best ready ad in the Max pool, or -1.
            maxLoadSuccessNoShowCount++; // Max成功未展示+1
            AXMCounter.recordLoadSuccessButNoShow(
                    "inter",
                    InitAdsImpl.getMaxAdlistAdlist().getInterId(),
                    getMaxECPM(),
                    maxLoadSuccessNoShowCount
            );
        }

        startRealRequestPhase();

    }

    /**
     * 重置请求状态
     */
    private void resetRequestState() {
        // Pools, request times and lastShowAggregator survive the reset; only the phase, the
        // cursors, the polling counts and pending callbacks start over.
        currentPhase = RequestPhase.REAL_REQUEST;
        currentRealRequestIndex = 0;
        currentPollingIndex = 0;
        // Cancels the pending poll, any request waiting out its polling interval and all timeouts
        // from the previous cycle, so their delayed callbacks cannot advance the new one.
        cancelPendingNextPollingRequest();

        // 确保集合存在再操作
        if (currentPollingCount != null) {
            currentPollingCount.clear();

            // 初始化队列中的渠道
            if (realRequestQueue != null) {
                for (String channel : realRequestQueue) {
                    if (!TextUtils.isEmpty(channel)) {
                        currentPollingCount.put(channel, 0);
                    }
                }
            }

            // 确保三个渠道都有初始值
            currentPollingCount.put(CHANNEL_TOPON, 0);
            // Put after the queue loop so the three known channels always have an entry, even when
            // the strategy leaves one out.
            currentPollingCount.put(CHANNEL_MAX, 0);
            currentPollingCount.put(CHANNEL_ADMOB, 0);
        }

        clearAllTimeouts();
        // The delayed polling requests of executeRequest are posted to this instance's handler.
        mainHandler.removeCallbacksAndMessages(null);
    }


    /**
     * 开始真实请求阶段
     */
    private void startRealRequestPhase() {
        Util_Loggers.LogE("Starting real request phase");

        // 根据上一轮展示的渠道动态调整请求顺序
        // realRequestQueue keeps the configured order, so every round starts from it. For example,
        // [max, topon, admob] with admob shown gives [admob, max, topon], and a later topon show
        // gives [topon, max, admob].
        List<String> order = buildRequestOrderForThisRound();

        pollingRequestQueue.clear();
        for (String channel : order) {
            if (!TextUtils.isEmpty(channel)) {
                pollingRequestQueue.add(channel);
            }
        }

        currentPhase = RequestPhase.REAL_REQUEST;
        executeNextRealRequest();
    }

    /**
     * 执行下一个真实请求
     */
    private void executeNextRealRequest() {
        // Each call consumes one channel; the call after the last one switches to polling, so with
        // three channels the fourth call starts polling.
        if (currentRealRequestIndex >= pollingRequestQueue.size()) {
            // 真实请求完成，开始轮询请求
            Util_Loggers.LogE("Real requests completed, starting polling phase");
            startPollingPhase();
            return;
        }

        String channel = pollingRequestQueue.get(currentRealRequestIndex);
        currentRealRequestIndex++;
        executeRequest(channel, false); // false = 真实请求
    }

    /**
     * 基于上一轮最终展示的渠道构建请求顺序：第一次请求上一轮展示的渠道，其余保持原顺序
     */
    private List<String> buildRequestOrderForThisRound() {
        // 无上一轮记录：直接用strategy顺序
        if (TextUtils.isEmpty(lastShowAggregator)) {
            return new ArrayList<>(realRequestQueue);
        }
        // 上一轮渠道不在本轮队列：也直接用strategy顺序
        if (realRequestQueue == null || !realRequestQueue.contains(lastShowAggregator)) {
            return new ArrayList<>(realRequestQueue);
        }
        // 插入：上一轮展示渠道在最前
        List<String> newOrder = new ArrayList<>();
        newOrder.add(lastShowAggregator);
        for (String ch : realRequestQueue) {
            // Every occurrence of the shown channel is skipped here, so it appears only once, at
            // the front.
            if (!ch.equals(lastShowAggregator)) {
                newOrder.add(ch);
            }
        }
        return newOrder;
    }

    /**
     * 开始轮询阶段
     */
    private void startPollingPhase() {
        // Drops any queued polling step so the first poll started here is the only one in flight.
        currentPhase = RequestPhase.POLLING_REQUEST;
        cancelPendingNextPollingRequest();

        // 开始第一次轮询请求
        executeNextPollingRequest();
    }

    /**
     * 执行下一个轮询请求
     */
    private void executeNextPollingRequest() {
        // Ends the cycle once every channel has used its polling count; nothing more is scheduled
        // until the next loadIs.
        if (isAllPollingCompleted()) {
            Util_Loggers.LogE("All polling requests completed");
            return;
        }

        String channel = getNextPollingChannel();
        if (channel == null) {
            Util_Loggers.LogE("No more polling channels available");
            return;
        }

        executeRequest(channel, true); // true = 轮询请求
    }

    /**
     * 获取下一个轮询通道
     */
    private String getNextPollingChannel() {
        if (pollingRequestQueue == null || pollingRequestQueue.isEmpty()) {
            return null;
        }

        int queueSize = pollingRequestQueue.size();

        // Checks at most one full lap from the cursor, skipping channels that have used their
        // count. Example with queue [max, topon, admob], counts max 2, topon 1, admob 3 and the
        // cursor at 0: successive calls return max, topon, admob, max, admob, admob.
        for (int loopCount = 0; loopCount < queueSize; loopCount++) {
            if (pollingRequestQueue.isEmpty()) {
                return null;
            }

            // 确保 currentPollingIndex 在有效范围内
            if (currentPollingIndex < 0 || currentPollingIndex >= pollingRequestQueue.size()) {
                // A cursor outside the current list size restarts at 0 instead of failing.
                currentPollingIndex = 0;
            }

            String channel = pollingRequestQueue.get(currentPollingIndex);
            currentPollingIndex = (currentPollingIndex + 1) % pollingRequestQueue.size();

            if (!TextUtils.isEmpty(channel)) {
                int maxCount = getMapIntOrDefault(pollingConfig, channel, 3);
                Integer currentCountValue = currentPollingCount != null ? currentPollingCount.get(channel) : null;
                int currentCount = currentCountValue != null ? currentCountValue : 0;

                if (currentCount < maxCount) {
                    return channel;
                }
            }
        }

        Util_Loggers.LogE("All channels have reached max polling count");
        return null;
    }

    /**
     * 检查所有轮询是否完成
     */
    private boolean isAllPollingCompleted() {
        // An empty queue counts as finished, so polling ends at once.
        if (pollingRequestQueue == null || pollingRequestQueue.isEmpty()) {
            return true;
        }

        for (String channel : pollingRequestQueue) {
            if (TextUtils.isEmpty(channel)) {
                continue;
            }

            // Uses the same default of 3 as getNextPollingChannel, so both agree on when a channel
            // is exhausted.
            int maxCount = getMapIntOrDefault(pollingConfig, channel, 3);
            Integer currentCountValue = currentPollingCount != null ? currentPollingCount.get(channel) : null;
            int currentCount = currentCountValue != null ? currentCountValue : 0;

            if (currentCount < maxCount) {
                return false;
            }
        }
        return true;
    }


    /**
     * 执行请求 - 使用独立适配器避免覆盖
     */
    private void executeRequest(String channel, boolean isPolling) {
        Activity act = mRefAct != null ? mRefAct.get() : null;
        // The request is dropped without calling handleNextRequest, so the cycle stops here until
        // the next loadIs.
        if (act == null) {
            Util_Loggers.LogE("Activity is null, cannot execute request");
            return;
        }

        if (channel == null) {
            Util_Loggers.LogE("Channel is null, skipping request");
            handleNextRequest();
            return;
        }

        // 检查轮询间隔
        if (isPolling && needToWaitForInterval(channel)) {
            // Only polling requests honour the interval; real requests go out at once even if the
            // same channel was just requested.
            long waitTime = getRemainingIntervalTime(channel);
            Util_Loggers.LogE("Waiting " + waitTime + "ms for channel " + channel + " interval");
            if (mainHandler != null) {
                // The retry waits the remaining time printed above: with a 5000 ms interval and
                // 2000 ms elapsed, 3000.
                mainHandler.postDelayed(() -> {
                    executeRequestImmediately(channel, isPolling);
                }, waitTime);
            }
            return;
        }

        executeRequestImmediately(channel, isPolling);
    }

    /**
     * 立即执行请求：Admob/Max 已有可用广告时使用新实例请求，不覆盖现有适配器
     */
    private void executeRequestImmediately(String channel, boolean isPolling) {
        Activity act = mRefAct != null ? mRefAct.get() : null;
        if (act == null) {
            Util_Loggers.LogE("Activity is null in executeRequestImmediately");
            handleNextRequest();
            return;
        }

        if (channel == null) {
            Util_Loggers.LogE("executeRequestImmediately - Channel is null");
            handleNextRequest();
            return;
        }

        // A load callback without a bean pools the adapter under this channel.
        currentRequestChannel = channel;

        // 不覆盖现有适配器
        IInAd targetAdapter = getAdapterForChannel(channel);

        if (targetAdapter == null) {
            // 适配器不存在，跳过
            Util_Loggers.LogE("Real request no adapter " + channel);
            handleNextRequest();
            return;
        }

        // 判断是否需要创建新实例：如果该渠道已有可用广告，创建新实例用于后台请求
        if (channel.equals(CHANNEL_MAX) &&  targetAdapter.hasIs()) {
            // A ready Max or Admob adapter stays in its pool untouched while a new instance takes
            // the request and becomes the channel's current adapter; Topon keeps one shared
            // instance, which its pool holds once.
            IInAd newAdapter = createNewAdapter(CHANNEL_MAX);
            setFullListener(newAdapter);
            targetAdapter = newAdapter;
            if (newAdapter != null) {
                currentMaxAdapter = newAdapter;
            }
        } else if (channel.equals(CHANNEL_ADMOB) && targetAdapter.hasIs()) {
            IInAd newAdapter = createNewAdapter(CHANNEL_ADMOB);
            setFullListener(newAdapter);
            targetAdapter = newAdapter;
            if (newAdapter != null) {
                currentAdmobAdapter = newAdapter;
            }
        }
        // Topon 保持缓存复用

        currentRequestAdapter = targetAdapter;

        // 设置超时
        setupTimeout(targetAdapter, channel, isPolling);

        // 记录请求时间
        if (lastRequestTime != null) {
            // Stamped at dispatch in both phases; needToWaitForInterval measures from this time.
            lastRequestTime.put(channel, System.currentTimeMillis());
        }

        // 更新轮询计数
        if (isPolling && currentPollingCount != null) {
            // The count rises when the request is sent, not when it succeeds, so a channel that
            // keeps failing still uses up its count.
            Integer count = currentPollingCount.get(channel);
            currentPollingCount.put(channel, (count != null ? count : 0) + 1);
        } else {
            Util_Loggers.LogE( "Real request for " +channel);
        }

        // 执行请求（针对Admob/Max传入新创建的适配器实例）
        if (currentRequestAdapter != null) {
            // Real requests pass 0, since counts are reset at loadIs and only polling raises them;
            // the first poll of a channel passes 1.
            currentRequestAdapter.setPollTimes((currentPollingCount != null ? (currentPollingCount.get(channel) != null ? currentPollingCount.get(channel) : 0) : 0));
             currentRequestAdapter.loadIs(act);
        }
    }


    /**
     * 检查是否需要等待轮询间隔
     */
    private boolean needToWaitForInterval(String channel) {
        if (channel == null || lastRequestTime == null) {
            return false;
        }
        Long lastTime = lastRequestTime.get(channel);
        if (lastTime == null) {
            return false;
        }
        // A channel with no recorded request in this instance never waits.
        return (System.currentTimeMillis() - lastTime) < pollingInterval;
    }

    /**
     * 获取剩余间隔时间
     */
    private long getRemainingIntervalTime(String channel) {
        if (channel == null || lastRequestTime == null) {
            return 0;
        }
        Long lastTime = lastRequestTime.get(channel);
        if (lastTime == null) {
            return 0;
        }
        long elapsed = System.currentTimeMillis() - lastTime;
        // Clamped at 0 in case the interval has run out between the check and this call.
        return Math.max(0, pollingInterval - elapsed);
    }

    /**
     * 设置超时
     */

    private void setupTimeout(final IInAd adapter, String channel, boolean isPolling) {
        if (adapter == null || channel == null) {
            return;
        }

        if (mainHandler == null) {
            return;
        }

        // Seconds from the strategy, 60 when the channel has no entry; the 1000L below makes the
        // millisecond product a long.
        int timeout = getMapIntOrDefault(timeoutConfig, channel, 60); // 默认60秒

        Runnable timeoutTask = new Runnable() {
            @Override
            public void run() {
                clearTimeout(adapter);
                // A timeout advances the chain only while its adapter is still the one awaited; a
                // stale timer for an earlier request does nothing more.
                if (adapter == currentRequestAdapter) {
                    handleNextRequest();
                } else {
                    Util_Loggers.LogE("Timeout doesn't match current request, skipping");
                }


            }
        };

        if (timeoutRunnables != null) {
            // Stored before posting, so clearTimeout can find and cancel it as soon as the adapter
            // answers.
            timeoutRunnables.put(adapter, timeoutTask);
        }
        mainHandler.postDelayed(timeoutTask, timeout * 1000L);
    }

    /**
     * 从 Map 中安全取值，不存在时返回默认值
     */
    private int getMapIntOrDefault(Map<String, Integer> map, String key, int defaultValue) {
        if (map == null || TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        Integer value = map.get(key);
        return value != null ? value : defaultValue;
    }

    /**
     * 清除超时
     */
    private void clearTimeout(IInAd adapter) {
        if (adapter == null || timeoutRunnables == null || mainHandler == null) {
            return;
        }

        // Removing the task from both the map and the handler makes a second call for the same
        // adapter do nothing.
        Runnable timeoutTask = timeoutRunnables.remove(adapter);
        if (timeoutTask != null) {
            mainHandler.removeCallbacks(timeoutTask);
        }
    }

    /**
     * 清除所有超时
     */
    private void clearAllTimeouts() {
        if (timeoutRunnables == null || mainHandler == null) {
            return;
        }
        for (Runnable task : timeoutRunnables.values()) {
            mainHandler.removeCallbacks(task);
        }
        timeoutRunnables.clear();
    }

    private void cancelPendingNextPollingRequest() {
        if (mainHandler != null) {
            mainHandler.removeCallbacks(nextPollingRunnable);
        }
        nextPollingScheduled = false;
    }

    private void scheduleNextPollingRequest() {
        // The 100 ms delay and the flag together mean several callbacks finishing at once still
        // produce a single next poll.
        if (mainHandler == null || nextPollingScheduled) {
            return;
        }
        nextPollingScheduled = true;
        mainHandler.postDelayed(nextPollingRunnable, 100);
    }


    /**
     * 处理下一个请求
     */

    private void handleNextRequest() {
        // 清除当前请求信息
        currentRequestChannel = null;
        // Once the current adapter is cleared, a later callback from the adapter that just
        // finished cannot advance the chain again.
        currentRequestAdapter = null;

        // 如果正在展示，不执行下一个请求
        if (iRunInWhere == RunInWhere.RunInWhere_PLAYING) {
            return;
        }

        // Real requests follow one another at once; polling steps are posted 100 ms later.
        switch (currentPhase) {
            case REAL_REQUEST:

                executeNextRealRequest();
                break;
            case POLLING_REQUEST:
                // 轮询阶段：延迟调度下一次轮询请求
                scheduleNextPollingRequest();
                break;
        }
    }

    /**
     * 检查是否还有广告可用（任意平台缓存池中有广告即可）
     */
    @Override
    public boolean hasIs() {
        // Counts only pooled ads; the Topon fallback that showIs may use does not make this true
        // unless Topon is pooled.
        if (cachePools == null || cachePools.isEmpty()) {
            return false;
        }
        for (List<IInAd> pool : cachePools.values()) {
            if (pool == null) continue;
            // 复制列表用于同步遍历
            List<IInAd> adsCopy;
            // The copy is taken under the pool's lock so the adapters can be queried outside it.
            synchronized (pool) {
                adsCopy = new ArrayList<>(pool);
            }
            for (IInAd ad : adsCopy) {
                if (ad != null && ad.hasIs()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void showIs(Activity act, String str) {

        // Set before choosing the ad, so callbacks arriving from now on leave the request chain
        // where it is.
        iRunInWhere = RunInWhere.RunInWhere_PLAYING;
        IInAd bestAd = clcWhoToShow();
        if (bestAd != null) {
            bestAd.showIs(act, str);
            // Removal after the show also resets that channel's counter and makes it lead the next
            // round's order.
            removeFromCachePool(bestAd);
         } else {
            Util_Loggers.LogE("No available ad to show");

        }
    }

    @Override
    public void setAdsFilterNetwork(String adsfilter) {
    }

    @Override
    public void setInterAdsGroup(String adsfilter, String str) {
    }

    @Override
    public void destroy() {
        mECpm = 0.00d;
        // Timeouts, polling steps and waiting requests stop with the instance.
        mainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void setPollTimes(int times) {
    }

    @Override
    public double getEcpm() {
        // Reports the eCPM of the ad showIs would pick now; with no ready pooled ad that is the
        // Topon adapter's own value, and 0.00 only when no Topon adapter exists.
        return getMaxEcpm();
    }

    // 返回当前最优广告的ecpm
    private double getMaxEcpm() {
         IInAd bestAd = clcWhoToShow();
        if (bestAd != null) {
            return bestAd.getEcpm();
        }
        return 0.00;
    }

    // 当前 topon 广告实例的ecpm
    public static double getToponECPM() {
        // -1 marks that no Topon ad is ready, which keeps it apart from a real eCPM of 0.
        if (iInAdTopon != null && iInAdTopon.hasIs()) {
            return iInAdTopon.getEcpm();
        }
        return -1;
    }

    // 从缓存池中获取当前maxecpm
    public double getMaxECPM() {
        // 从缓存池取
        if (cachePools != null) {
            List<IInAd> pool = cachePools.get(CHANNEL_MAX);
            if (pool != null && !pool.isEmpty()) {
                List<IInAd> adsCopy;
                synchronized (pool) {
                    adsCopy = new ArrayList<>(pool);
                }
                // Keeps the highest eCPM among ready Max ads, or -1 if none is ready. Example: a
                // ready ad at 1.5 and a no-longer-ready ad at 2.0 give 1.5.
                double maxEcpm = -1.00;
                for (IInAd ad : adsCopy) {
                    if (ad != null && ad.hasIs()) {
                        try {
                            // An adapter that throws is skipped instead of failing the whole
                            // lookup.
                            double ecpm = ad.getEcpm();
                            if (ecpm > maxEcpm) {
                                maxEcpm = ecpm;
                            }
                        } catch (Exception e) {
                            // 忽略获取ecpm异常
                        }
                    }
                }
                return maxEcpm;
            }
        }
        return -1.00;
    }


    /**
     * Wraps each adapter's events. Every event is forwarded to mListener, a load or failure also
     * cancels the adapter's timeout and may advance the chain, and a close or failed show restarts
     * loading when auto-load is on.
     */
    private void setFullListener(final IInAd adapter) {
        if (adapter == null) {
            Util_Loggers.LogE("setFullListener - adapter is null");
            return;
        }

        adapter.setIsManagerListener(new InterManagerListener() {
            @Override
            public void onInterstitialRequest(String id, LtvBean bean) {
                if (mListener != null) {
                    mListener.onInterstitialRequest(id, bean);
                }
            }

            @Override
            public void onInterstitialLoaded(LtvBean bean, String id) {
                // Cancelled first, so the timer cannot fire for a request that has already
                // answered.
                clearTimeout(adapter);

                if (mListener != null) {
                    mListener.onInterstitialLoaded(bean, id);
                }

                // 优先使用Bean中的MediationType，如果没有则使用当前请求通道
                String adPlatform = null;
                if(bean != null){
                    // The pool key is the bean's mediation type when a bean exists, and the
                    // channel of the current request otherwise.
                    adPlatform = bean.getMediationType();
                }else{
                    adPlatform = currentRequestChannel;
                }
                // A loaded ad is pooled only when the bean is absent or its network name does not
                // contain "AXM". The load callback of the adapter being requested advances the
                // request chain, pooled or not; an answer that comes after its timeout or after a
                // new loadIs does not advance it a second time.
                if (adPlatform != null && adapter != null && (bean == null || !bean.getNetworkName().contains("AXM"))) {
                    addToCachePool(adPlatform, adapter);
                }

                if (adapter == currentRequestAdapter) {
                    handleNextRequest();
                }
            }

            @Override
            public void onInterstitialLoadedFailed(LtvBean bean, int code, String msg, String adUnitId, String scenes) {
                // A failure leaves the pools unchanged; an adapter pooled earlier stays there
                // until a show or a trim removes it.
                clearTimeout(adapter);

                if (mListener != null) {
                    mListener.onInterstitialLoadedFailed(bean, code, msg, adUnitId, scenes);
                }

                if (adapter == currentRequestAdapter) {
                    handleNextRequest();
                }
            }

            @Override
            public void onInterstitialShow(LtvBean bean, String id) {
                if (mListener != null) {
                    mListener.onInterstitialShow(bean, id);
                }
            }

            @Override
            public void onInterstitialPlayFailed(LtvBean bean, int code, String msg, String adUnitId, String scenes) {
                if (mListener != null) {
                    mListener.onInterstitialPlayFailed(bean, code, msg, adUnitId, scenes);
                }

                // The reload goes through loadIs, so it also resets the polling state and restarts
                // from the real phase.
                if (mIsAutoLoaded) {
                    Activity act = mRefAct != null ? mRefAct.get() : null;
                    if (act != null) {
                        loadIs(act);
                    }
                }
            }

            @Override
            public void onInterstitialClick(LtvBean bean, String id) {
                if (mListener != null) {
                    mListener.onInterstitialClick(bean, id);
                }
            }

            @Override
            public void onInterstitialClose(LtvBean bean, String id) {
                if (mListener != null) {
                    mListener.onInterstitialClose(bean, id);
                }
                // In auto-load mode closing the ad starts the next cycle; otherwise the caller
                // must call loadIs again.
                if (mIsAutoLoaded) {
                    Activity act = mRefAct != null ? mRefAct.get() : null;
                    if (act != null) {
                        loadIs(act);
                    }
                }
            }

            @Override
            public void onAdUserLtv(LtvBean bean) {
                if (mListener != null) {
                    mListener.onAdUserLtv(bean);
                }
            }

        });
    }

    /**
     * 创建新的适配器实例（用于Admob和Max）
     *
     *  @param channel 渠道名
     */
    private IInAd createNewAdapter(String channel) {
        // Only Max and Admob get new instances; each is initialised without loading and mapped to
        // its channel, so a later show finds its pool and counters.
        if (channel == null) {
            return null;
        }

        switch (channel) {
            case CHANNEL_MAX:
                IInAd newMaxAdapter = new MaxInterImpl();
                newMaxAdapter.init(InitAdsImpl.getMaxAdlistAdlist() != null ?  InitAdsImpl.getMaxAdlistAdlist().getInterId() : "", false, 1);
                if (adapterToChannelMap != null) {
                    adapterToChannelMap.put(newMaxAdapter, CHANNEL_MAX);
                }
                return newMaxAdapter;


            case CHANNEL_ADMOB:
                IInAd newAdmobAdapter = new AdmobInterImpl();
                newAdmobAdapter.init(InitAdsImpl.getAdmobAdlist() != null ? InitAdsImpl.getAdmobAdlist().getInterId() : "", false, 1);
                if (adapterToChannelMap != null) {
                    adapterToChannelMap.put(newAdmobAdapter, CHANNEL_ADMOB);
                }
                return newAdmobAdapter;

            default:
                return null;
        }
    }

    //添加到缓存池，每个渠道最多缓存两个，剔除ecpm较小的广告
    private void addToCachePool(String channel, IInAd ad) {
        if (channel == null || ad == null) {
            return;
        }

        if (cachePools == null) {
            return;
        }

        // Pools are created lazily as synchronized lists and are also locked explicitly for
        // compound steps such as add-then-trim.
        List<IInAd> pool = cachePools.get(channel);
        if (pool == null) {
            pool = Collections.synchronizedList(new ArrayList<>());
            cachePools.put(channel, pool);
        }
        if (CHANNEL_MAX.equals(channel)) {
            // Each Max pooling reports the ad's eCPM to AXMAdPoolRegistry; removeFromCachePool
            // clears that channel when a Max ad is shown.
            AXMAdPoolRegistry.updateChannelEcpm(
                    "CHANNEL_MAX",
                    "inter",
                    ad.getEcpm()
            );
        }

        synchronized (pool) {
            // The shared Topon adapter answers every load of a cycle; it is pooled once.
            if (!pool.contains(ad)) {
                pool.add(ad);
            }
            // 维护上限（每个渠道保留2个）
            trimPool(pool);
        }
    }

    /**
     * Called with the pool's lock held. Example: eCPMs 3.0, 1.2 and 2.5 sort to 3.0, 2.5, 1.2, and
     * the 1.2 adapter is removed and gets clearIn.
     */
    private void trimPool(List<IInAd> pool) {
        if (pool == null || pool.size() <= 2) {
            return;
        }

        // 按 ecpm 降序
        Collections.sort(pool, (a, b) -> {
            try {
                if (a == null || b == null) return 0;
                // b and a are swapped to sort in descending order; a null or throwing adapter
                // compares equal to the other.
                return Double.compare(b.getEcpm(), a.getEcpm());
            } catch (Exception e) {
                return 0;
            }
        });

        // 大于2个，去掉最小的
        while (pool.size() > 2) {
            IInAd remove = pool.remove(pool.size() - 1);
            if (remove != null) {
                remove.clearIn();
            }
        }
    }
    /**
     * 从缓存池移除广告
     */
    private void removeFromCachePool(IInAd ad) {
        if (ad == null || adapterToChannelMap == null || cachePools == null) {
            return;
        }

        // The channel comes from adapterToChannelMap, so an adapter absent from the map leaves
        // pools, counters and the next round's order unchanged.
        String channel = adapterToChannelMap.get(ad);
        if (channel == null) {
            return;
        }

        // 展示后重置对应渠道的计数器
        if (CHANNEL_TOPON.equals(channel)) {
            // Showing resets that channel's no-show counter and clears its AXMCounter state, so
            // counting restarts at the next loadIs.
            toponLoadSuccessNoShowCount = 0;
            if (InitAdsImpl.getToponAdlist() != null) {
                AXMCounter.getAndClearState(
                        "inter",
                        InitAdsImpl.getToponAdlist().getInterId()
                );
            }
        }
        if (CHANNEL_MAX.equals(channel)) {
            maxLoadSuccessNoShowCount = 0;
            if (InitAdsImpl.getMaxAdlistAdlist() != null) {
                AXMCounter.getAndClearState(
                        "inter",
                        InitAdsImpl.getMaxAdlistAdlist().getInterId()
                );
                // The registry entry reported in addToCachePool is cleared along with the shown
                // ad's eCPM.
                AXMAdPoolRegistry.clearChannel(
                        "CHANNEL_MAX",
                        "inter", ad.getEcpm()
                );
            }

        }

        // 从缓存池移除
        List<IInAd> pool = cachePools.get(channel);
        // The channel still becomes lastShowAggregator when the adapter was not pooled, as with
        // the Topon fallback, which stays mapped to topon.
        if (pool != null) {
            synchronized (pool) {
                pool.remove(ad);
            }
        }

        // 记录最近展示的渠道
        lastShowAggregator = channel;
    }

    /**
     * 计算展示哪个广告：所有缓存池中 ecpm 最高的广告，没有则回退到 Topon 实例
     */
    private IInAd clcWhoToShow() {
        IInAd bestAd = null;
        // Starting at -1 lets an ad with eCPM 0 win; on a tie the first ad found stays, and the
        // ConcurrentHashMap's iteration order decides which pool comes first.
        double maxEcpm = -1;

        if (cachePools != null) {
            // 遍历所有渠道的缓存池
            for (List<IInAd> pool : cachePools.values()) {
                if (pool == null) continue;

                // 复制一份列表用于同步遍历
                List<IInAd> adsCopy;
                synchronized (pool) {
                    adsCopy = new ArrayList<>(pool);
                }

                // 遍历当前渠道所有可用广告
                for (IInAd ad : adsCopy) {
                    // Ads no longer ready are skipped here but stay in their pool.
                    if (ad == null || !ad.hasIs()) continue;
                    try {
                        // 获取最新的ecpm值选择最高的
                        double ecpm = ad.getEcpm();

                        if (ecpm > maxEcpm) {
                            maxEcpm = ecpm;
                            bestAd = ad;
                        }
                    } catch (Exception e) {
                        // 忽略获取ecpm异常
                        Util_Loggers.LogE("Error getting ecpm in clcWhoToShow: " + e.getMessage());
                    }
                }
            }
        }

        Util_Loggers.LogE("bestAd:" + (bestAd != null ? bestAd.getClass().getName() : "null") + "winning ecpm==" + maxEcpm);

        if (bestAd == null) {
             // The Topon adapter is returned without checking hasIs, so callers get it whenever no
             // pooled ad is ready.
             bestAd = iInAdTopon;
        }
        return bestAd;
    }

    // 获取对应通道的适配器
    private IInAd getAdapterForChannel(String channel) {
        if (channel == null) {
            return null;
        }
        // Max and Admob resolve to the current adapter, which may be a newer instance than the
        // static base one.
        switch (channel) {
            case CHANNEL_TOPON:
                // 只有 topon 复用同一个实例
                return iInAdTopon;
            case CHANNEL_MAX:
                // 对于 Max，返回当前使用的适配器
                return currentMaxAdapter;
            case CHANNEL_ADMOB:
                // 对于 Admob，返回当前使用的适配器
                return currentAdmobAdapter;
            default:
                return null;
        }
    }

    private void log(Object s) {
        if (s == null) {
            return;
        }
        Util_Loggers.LogE(s.toString());
    }

}
