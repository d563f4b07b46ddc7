package com.qq.ads.rewardad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.ads.AXMAdPoolRegistry;
import com.qq.ads.AXMCounter;
import com.qq.ads.AllInitAdsImpl;
import com.qq.ads.InitAdsImpl;
import com.qq.ads.admob.admobRewardad.AdmobRewardImpl;
import com.qq.ads.max.maxRewardad.MaxRewardImpl;
import com.qq.ads.topon.toponRewardad.ToponRewardImpl;
import com.qq.control.Interface.IRvAd;
import com.qq.control.Interface.RvManagerListener;
import com.qq.control.adsmanager.AdsInstance;
import com.qq.tools.ToolsUtil;
import com.qq.tools.Util_Loggers;
import com.qq.tools.obtainconfig.configBean.LtvBean;
import com.qq.tools.strategy.StrategyConditions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 激励视频广告实现类
 * 支持多聚合平台（MAX、TopOn、AdMob）的竞价
 */
public class TRewardImpl extends AdsInstance implements IRvAd {

    // 请求阶段枚举
    private enum RequestPhase {
        /**
         * handleNextRequest switches on this phase: the real phase walks the round order by index
         * once, while the polling phase picks channels round-robin, waits out the polling interval
         * and counts each request against the channel's polling limit.
         */
        REAL_REQUEST,    // 真实请求阶段
        POLLING_REQUEST  // 轮询请求阶段
    }

    private enum SerialAdStep {
        NONE,
        TOPON,
        MAX,
        ADMOB
    }

    // 广告平台常量
    private static final String CHANNEL_MAX = "max";
    /**
     * These strings are the keys of the queues, the cache pools, the config maps and
     * adapterToChannelMap; a channel name from the strategy that is not one of them gets no
     * adapter and its step is skipped.
     */
    private static final String CHANNEL_TOPON = "topon";
    private static final String CHANNEL_ADMOB = "admob";

    // 全局请求序号
    private static final AtomicInteger sRequestSeq = new AtomicInteger(0);

    // 请求阶段
    private RequestPhase currentPhase = RequestPhase.REAL_REQUEST;

    /*聚合请求，根据优先级--------------------------*/
    private static List<Integer> allowedTiers = new ArrayList<>();

    // 各聚合渠道共享的适配器实例
    static IRvAd iRvAdMax;
    /**
     * The TopOn adapter is a single shared instance used for every TopOn request, while MAX and
     * AdMob requests may move to new instances held in currentMaxAdapter and currentAdmobAdapter.
     */
    static IRvAd iRvAdTopon;
    static IRvAd iRvAdAdmob;

    /**
     * 获取允许的广告公司层级合集
     */
    public static List<Integer> getAllowedTiers() {
        // Returns the list itself, which initAdQueueFromStrategy replaces on each init; an empty
        // new list is returned only if the field is null.
        return allowedTiers == null ? new ArrayList<>() : allowedTiers;
    }




    // ==================== 轮询机制相关字段 ====================

    // 各渠道轮询配置 (渠道名 -> 轮询次数)
    private Map<String, Integer> pollingConfig = new ConcurrentHashMap<>();

    // 各渠道超时配置 (渠道名 -> 超时时间秒)
    private Map<String, Integer> timeoutConfig = new ConcurrentHashMap<>();

    // 轮询间隔时间(默认5秒)
    private int pollingInterval = 5000;

    // 各渠道当前轮询次数 (渠道名 -> 当前次数)
    private Map<String, Integer> currentPollingCount = new ConcurrentHashMap<>();

    // 各渠道最后请求时间 (渠道名 -> 时间戳)
    private Map<String, Long> lastRequestTime = new ConcurrentHashMap<>();

    // 超时任务管理 (适配器 -> 超时Runnable)
    private Map<IRvAd, Runnable> timeoutRunnables = new ConcurrentHashMap<>();

    // 主线程Handler
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    // 当前请求的适配器
    private IRvAd currentRequestAdapter;

    /**
     * True from the moment nextPollingRunnable is posted until it runs or is cancelled, so at most
     * one pending polling step exists at a time.
     */
    private boolean nextPollingScheduled = false;

    /**
     * Clears the flag before running so the step it starts can schedule the following one when its
     * own callback or timeout arrives.
     */
    private final Runnable nextPollingRunnable = () -> {
        nextPollingScheduled = false;
        executeNextPollingRequest();
    };

    // ==================== 真实请求和轮询请求队列管理 ====================

    // 真实请求队列
    private List<String> realRequestQueue = new ArrayList<>();

    // 轮询请求队列（广告队列渠道平台）
    private List<String> pollingRequestQueue = new ArrayList<>();

    // 当前真实请求索引
    private int currentRealRequestIndex = 0;

    // 当前轮询索引
    private int currentPollingIndex = 0;

    //自动请求
    private boolean mIsAutoLoaded =true;

    // 当前请求的聚合渠道
    private String currentRequestChannel;

    // 是否流程广告
    private boolean mIsFlowAd = true;
    /**
     * Held weakly so a pending request does not keep the activity alive; once it is cleared,
     * executeRequest stops the chain until the next loadRv.
     */
    private WeakReference<Activity> mRefAct;
    private double mAdLoadSuccessTime;
    private String mScenes;
    // 当前运行状态
    private int iRunInWhere = RunInWhere.RunInWhere_STOP;
    /**
     * STOP is the initial state, loadRv sets DIP and showRV sets PLAYING; while PLAYING,
     * handleNextRequest stops advancing, so the chain stays halted until loadRv is called again.
     */
    static class RunInWhere {
        private static final int RunInWhere_STOP = 0;
        private static final int RunInWhere_DIP = 1;
        private static final int RunInWhere_PLAYING = 100;
    }

    private boolean mIsLoadA = false;
    private int TIMER_MAX = 5;
    /**
     * Outer listener to which every adapter callback from setFullListener is forwarded; may be
     * null, in which case events are only used internally.
     */
    private RvManagerListener mListener;
    private String mLoadId = "";
    private int lastLoadId = 0;

    /**
     * Each construction assigns new adapters to the static fields, so the latest instance's
     * adapters replace those of any earlier one. The pools created here are plain lists; every
     * access to them synchronizes on the list object.
     */
    public TRewardImpl() {
        //初始化
        cachePools.put(CHANNEL_MAX, new ArrayList<>());
        cachePools.put(CHANNEL_TOPON, new ArrayList<>());
        cachePools.put(CHANNEL_ADMOB, new ArrayList<>());
        iRvAdMax = new MaxRewardImpl();
        iRvAdTopon = new ToponRewardImpl();
        iRvAdAdmob = new AdmobRewardImpl();
        // MAX and AdMob start on the shared instances but these fields move to a new adapter
        // whenever the current one already holds a ready ad at request time.
        currentMaxAdapter = iRvAdMax;
        currentAdmobAdapter = iRvAdAdmob;
        // 初始化适配器映射
        adapterToChannelMap.put(currentMaxAdapter, CHANNEL_MAX);
        // The channel map lets the timeout log and removeFromCachePool find a channel from an
        // adapter; adapters made by createNewAdapter are added later.
        adapterToChannelMap.put(iRvAdTopon, CHANNEL_TOPON);
        adapterToChannelMap.put(currentAdmobAdapter, CHANNEL_ADMOB);
        // 初始化轮询计数
        currentPollingCount.put(CHANNEL_TOPON, 0);
        currentPollingCount.put(CHANNEL_MAX, 0);
        currentPollingCount.put(CHANNEL_ADMOB, 0);
    }
    
    @Override
    public void setRvManagerListener(RvManagerListener listener) {
        // Adapters do not see this listener directly; setFullListener forwards to it at the time
        // of each event, so replacing it takes effect for all adapters.
        mListener = listener;
    }

    @Override
    public double ecpm() {
        // Reports the ecpm of the ad showRV would pick, or 0 when no pooled adapter holds a ready
        // ad.
        return getMaxEcpm();
    }

    @Override
    public int group() {
        return getMaxGroup();
    }

    @Override
    public boolean isOKState() {
        // True as soon as any pooled adapter reports a ready ad; adapters outside the pools are
        // not consulted.
        return hasRv();
    }

    /**
     * The aggregator ignores this setting; polling counts come from the strategy and are passed to
     * each adapter in executeRequestImmediately.
     */
    @Override
    public void setPollTimes(int times) {
    }
    
    @Override 
    public void setAdsGroup(int group) {
    }
    
    @Override
    public double getLoadTime() {
        return mAdLoadSuccessTime;
    }
    
    @Override
    public String countryCode() {
        // Uppercasing with Locale.ROOT keeps the result independent of the device locale; a null
        // or empty inherited code yields "".
        return !TextUtils.isEmpty(countryCode) ? countryCode.toUpperCase(Locale.ROOT) : "" ;
    }
    
    @Override
    public void setIsFlowAd(boolean bool) {
        // When true, neither a play failure nor a close triggers the automatic reload in
        // setFullListener.
        mIsFlowAd = bool;
    }
    
    private double getMaxEcpm() {
        // Uses the same selection as showRV, so the value matches the ad that would be shown next.
        IRvAd bestAd = clcWhoToShow();
        if (bestAd != null) {
            return bestAd.ecpm();
        }
        Util_Loggers.LogE("No available ad to show");
        return 0;
    }
    
    private int getMaxGroup() {
        return mGroup;
    }

    /**
     * 控制缓存池大小，按ecpm从大到小保留前两个
     * @param list 视频广告列表
     */
    private void trimPool(List<IRvAd> list){
        // Sorts the pool by descending ecpm, then removes from the tail and calls clearRv on each
        // removed adapter. Example: ecpms 3, 8, 5 sort to 8, 5, 3; the adapter at 3 is removed and
        // cleared. Null entries or an ecpm call that throws compare as equal, which leaves their
        // order undefined. Callers must hold the pool's lock, as addToCachePool does.
        if (list== null || list.size() <= 2){
            return;
        }
        Collections.sort(list, (o1, o2) ->{
            if(o1 ==null || o2==null){
                return 0;
            }
            try {
                return Double.compare(o2.ecpm(),o1.ecpm() );
            } catch (Exception e) {
                 return 0;
            }
        });
        // 删除尾部多余对象
        while (list.size() > 2) {
            IRvAd remove = list.remove(list.size() - 1);
            if(remove != null){
                 remove.clearRv();
            }
        }
    }

    @Override
    public void init(String  placementId ,boolean autoLoad) {
        // autoLoad only controls the reload after a close or play failure; adapters themselves are
        // always set up with autoLoad false.
        mIsAutoLoaded = autoLoad;
        
        // 确保集合已初始化
        ensureCollectionsInitialized();
        
        // 初始化轮询配置
        initPollingConfig();
        
        // 初始化广告队列
        initAdQueueFromStrategy();

        // 只初始化队列内的渠道平台
        initAdaptersByQueueOnly();
    }

    /**
     * 初始化轮询配置
     */
    private void initPollingConfig() {
        // Reads three optional keys: polling_counts and timeouts map channel names to a request
        // count and to seconds, polling_interval is seconds. Missing keys leave the earlier
        // values, and putAll merges, so a channel from a previous init keeps its entry. Channels
        // with no entry later use 3 requests and 60 seconds.
        Map<String, Object> strategy = AllInitAdsImpl.engine.getPollingStrategy("reward", StrategyConditions.DeviceInfo.get());
        
        if (strategy != null) {
            // 加载各渠道轮询次数配置
            Object pollingCounts = strategy.get("polling_counts");
            if (pollingCounts instanceof Map) {
                @SuppressWarnings("unchecked")
                Map<String, Integer> counts = (Map<String, Integer>) pollingCounts;
                if (counts != null) {
                    pollingConfig.putAll(counts);
                }
            }
            
            // 加载各渠道超时时间配置
            Object timeouts = strategy.get("timeouts");
            if (timeouts instanceof Map) {
                @SuppressWarnings("unchecked")
                Map<String, Integer> timeoutMap = (Map<String, Integer>) timeouts;
                if (timeoutMap != null) {
                    timeoutConfig.putAll(timeoutMap);
                }
            }
            
            // 加载轮询间隔配置(秒转毫秒)
            Object interval = strategy.get("polling_interval");
            // Only an Integer is accepted; any other type leaves the interval as it was. Example:
            // 8 becomes 8000 ms.
            if (interval instanceof Integer) {
                Integer intervalSeconds = (Integer) interval;
                if (intervalSeconds != null) {
                    pollingInterval = intervalSeconds * 1000;
                }
            }
        }
        
         logPollingConfig();
    }

    /**
     * 打印轮询配置（仅调试模式）
     */
    private void logPollingConfig() {
        // Lists each channel in the configured order with the count and timeout that will apply,
        // showing the defaults 3 and 60 for channels without an entry.
        if (ToolsUtil.debug) {
            StringBuilder config = new StringBuilder("Polling config - ");
            // 使用按位置排序的方法
            List<String> positionRequestOrder = AllInitAdsImpl.engine.getRequestOrder("reward", StrategyConditions.DeviceInfo.get());
            for (int i = 0; i < positionRequestOrder.size(); i++) {
                String channel = positionRequestOrder.get(i);
                int count = pollingConfig.getOrDefault(channel, 3);
                int timeout = timeoutConfig.getOrDefault(channel, 60);
                config.append(channel)
                      .append("(pos:").append(i)
                      .append(",count:").append(count)
                      .append(",timeout:").append(timeout).append("s) ");
            }
            config.append("| Interval: ").append(pollingInterval / 1000).append("s");
             Util_Loggers.LogE(config.toString());
        }
    }

    /**
     * 只初始化队列内的渠道平台
     */
    private void initAdaptersByQueueOnly() {
        //判断是否已经初始化了请求队列
        if (realRequestQueue == null || realRequestQueue.isEmpty()) {
            Util_Loggers.LogE("Real request queue is empty, skipping adapter initialization");
            return;
        }
        
        // 获取各渠道的广告ID
        String maxAdId = "";
        String toponAdId = "";
        String admobAdId = "";
        
        // 从InitAdsImpl获取各渠道的广告ID
        if (InitAdsImpl.getToponAdlist() != null) {
            toponAdId = InitAdsImpl.getToponAdlist().getRewardId();
        }
        if (InitAdsImpl.getMaxAdlistAdlist() != null) {
            maxAdId = InitAdsImpl.getMaxAdlistAdlist().getRewardId();
        }
        if (InitAdsImpl.getAdmobAdlist() != null) {
            admobAdId = InitAdsImpl.getAdmobAdlist().getRewardId();
        }
        
         // 只初始化队列内的渠道平台
        for (String channel : realRequestQueue) {
            if (channel == null) {
                continue;
            }
            // A name matching no case does nothing here, and getAdapterForChannel later returns
            // null for it so its request is skipped.
            switch (channel) {
                case CHANNEL_MAX:
                    if (currentMaxAdapter != null) {
                        currentMaxAdapter.init(maxAdId, false);
                        setFullListener(currentMaxAdapter);
                    }

                    break;
                case CHANNEL_TOPON:
                        if (iRvAdTopon != null) {
                            iRvAdTopon.init(toponAdId, false);
                            setFullListener(iRvAdTopon);
                        }
                    break;
                case CHANNEL_ADMOB:
                    if (currentAdmobAdapter != null) {
                        currentAdmobAdapter.init(admobAdId, false);
                        setFullListener(currentAdmobAdapter);
                    }
                    break;
            }
        }
         
    }

    /**
     * 从策略引擎初始化广告队列
     */
    private void initAdQueueFromStrategy() {
        
        // 确保adQueueNames不为null
        if (adQueueNames == null) {
            Util_Loggers.LogE("adQueueNames is null, cannot initialize");
            return;
        }
        adQueueNames.clear();

        // Asks the engine for the reward placement's order and allowed tiers for this device; with
        // no engine the tiers become an empty list and the order falls back to the default below.
        List<String> positionRequestOrder = null;
        // 获取位置-渠道映射
        if (AllInitAdsImpl.engine != null) {
            positionRequestOrder = AllInitAdsImpl.engine.getRequestOrder("reward", StrategyConditions.DeviceInfo.get());
        }
        allowedTiers = AllInitAdsImpl.engine != null ? AllInitAdsImpl.engine.getAllowedChannelLevels("reward", StrategyConditions.DeviceInfo.get()): new ArrayList<>();

        // 初始化真实请求队列（按位置顺序）
        if (realRequestQueue == null) {
            realRequestQueue = new ArrayList<>();
        }
        realRequestQueue.clear();
        // A null or empty order falls back to MAX, TOPON, ADMOB.
        if (positionRequestOrder != null && !positionRequestOrder.isEmpty()) {
            // 按位置顺序添加到真实请求队列
            realRequestQueue.addAll(positionRequestOrder);
        } else {
            // 默认队列顺序：MAX, TOPON, ADMOB
            realRequestQueue.add(CHANNEL_MAX);
            realRequestQueue.add(CHANNEL_TOPON);
            realRequestQueue.add(CHANNEL_ADMOB);
        }

        // 初始化轮询请求队列（与真实请求队列相同）
        if (pollingRequestQueue == null) {
            pollingRequestQueue = new ArrayList<>();
        }
        pollingRequestQueue.clear();
        // Starts as a copy of the configured order; startRealRequestPhase rebuilds it each round
        // with the last shown channel moved first.
        pollingRequestQueue.addAll(realRequestQueue);
    }

    /**
     * Installs one listener per adapter that captures the adapter, so each callback knows which
     * adapter answered. Every event is forwarded to mListener; loaded and failed also cancel that
     * adapter's timeout, stamp the bean with its sequence number and, only for the current
     * adapter, advance the chain. A null adapter is logged and skipped.
     */
    private void setFullListener(IRvAd adapter) {
        if (adapter == null) {
            Util_Loggers.LogE("setFullListener - adapter is null");
            return;
        }
        adapter.setRvManagerListener(new RvManagerListener() {

            @Override
            public void onRewardVideoRequest(String viewGroupName, LtvBean bean, int mode) {
                // The adapter's request id was set in executeRequestImmediately; when
                // requestSeqMap no longer holds it, as after a reset, seq stays -1 and the bean is
                // left as it was.
                int seq = -1;
                String reqId = null;
                if (adapter instanceof AdsInstance) {
                    reqId = ((AdsInstance)adapter).getRequestId();
                }
                if (reqId != null) {
                    Integer v = requestSeqMap.get(reqId);
                    if (v != null) {
                        seq = v;
                        if (bean != null) {
                            bean.setSeq(seq);
                        }
                    }
                }
                if(mListener != null) {
                    mListener.onRewardVideoRequest(viewGroupName , bean , mode);
                }
            }

            @Override
            public void onRewardVideoLoaded(String viewGroupName, LtvBean bean, String currentNetwork, int state) {
                // 清除超时任务
                clearTimeout(adapter);
                // 关联请求序号
                int seq = -1;
                String reqId = null;
                if (adapter instanceof AdsInstance) {
                    reqId = ((AdsInstance)adapter).getRequestId();
                }
                if (reqId != null) {
                    Integer v = requestSeqMap.get(reqId);
                    if (v != null) {
                        seq = v;
                        if (bean != null) {
                            bean.setSeq(seq);
                        }
                    }
                }
                if(mListener != null) {
                    mListener.onRewardVideoLoaded(viewGroupName,bean , currentNetwork, state);
                }
                // 加到缓存池
                // 先尝试从bean获取渠道信息，如果bean为空，则使用当前请求的渠道
                String cacheChannel = null;
                // The bean's mediation type chooses the pool; a type that is not a pool key gets a
                // new pool in addToCachePool. A null bean falls back to the channel currently
                // being requested.
                if (bean != null) {
                    cacheChannel = bean.getMediationType();
                } else {
                    cacheChannel = getCurrentRequestChannel();
                }
                if (cacheChannel != null && adapter != null) {
                    // Ads whose network name contains AXM are still reported to mListener but are
                    // not pooled, so showRV never picks them.
                    boolean isAxmNetwork = bean != null && bean.getNetworkName().contains("AXM");
                    if(!isAxmNetwork){
                        addToCachePool(cacheChannel, adapter);
                    }
                }
                //继续下个请求
                // Only the adapter being requested advances the chain, so an answer that comes
                // after its timeout or after a new loadRv does not advance it a second time.
                if (adapter == currentRequestAdapter) {
                    handleNextRequest();
                }
            }

            @Override
            public void onUserRewarded(String viewGroupName, LtvBean bean , String currentNetwork, int states) {
                if(mListener != null) {
                    mListener.onUserRewarded(viewGroupName, bean , currentNetwork, states);
                }
                // 奖励回调
            }

            @Override
            public void onRewardVideoLoadedFailed(String viewGroupName, LtvBean bean , int errorId, String msg, String aggregator, int ks) {
                // 清除超时任务
                clearTimeout(adapter);
                // 关联结果回调
                String reqId = null;
                if (adapter instanceof AdsInstance) {
                    reqId = ((AdsInstance)adapter).getRequestId();
                }
                int seq = -1;
                if (reqId != null) {
                    Integer v = requestSeqMap.get(reqId);
                    if (v != null) {
                        seq = v;
                        if (bean != null) {
                            bean.setSeq(seq);
                        }
                    }
                }
                if(mListener != null) {
                    mListener.onRewardVideoLoadedFailed(viewGroupName, bean , errorId, msg, aggregator, ks);
                }
                //继续下个请求
                if (adapter == currentRequestAdapter) {
                    handleNextRequest();
                }
            }

            @Override
            public void onRewardVideoShow(String viewGroupName, LtvBean bean,String currentNetwork, int states) {
                if(mListener != null) {
                    mListener.onRewardVideoShow(viewGroupName , bean , currentNetwork, states);
                }
                // 展示回调
            }

            @Override
            public void onRewardVideoPlayFailed(String viewGroupName, LtvBean bean , int errorId, String msg, String aggregator, int ks) {
                // 播放失败回调
                if(mListener != null) {
                    mListener.onRewardVideoPlayFailed(viewGroupName , bean , errorId, msg, aggregator, ks);
                }
                // Reloads only with auto-load on, outside flow mode and with the activity still
                // alive; loadRv resets every pending request and starts a full new cycle.
                if (mIsAutoLoaded && !mIsFlowAd && mRefAct != null && mRefAct.get() != null) {
                    // 播放失败时调用loadRv，进入广告轮询流程
                    loadRv(mRefAct != null ? mRefAct.get() : null);
                }

            }

            @Override
            public void onRewardVideoClick(String viewGroupName, LtvBean bean, String currentNetwork, int states) {
                if(mListener != null) {
                    mListener.onRewardVideoClick(viewGroupName , bean , currentNetwork, states);
                }
                // 点击回调
            }

            @Override
            public void onRewardVideoClose(String viewGroupName, LtvBean bean,String currentNetwork, int states) {
                if(mListener != null) {
                    mListener.onRewardVideoClose(viewGroupName , bean , currentNetwork, states);
                }
                // 关闭回调
                // 关闭后自动加载
                if (mIsAutoLoaded && !mIsFlowAd && mRefAct != null && mRefAct.get() != null) {
                    // 关闭时调用loadRv，进入广告轮询流程
                    loadRv(mRefAct != null ? mRefAct.get() : null);
                }
            }

            @Override
            public void onAdUserLtv(LtvBean bean , int state) {
                if(mListener != null) {
                    mListener.onAdUserLtv(bean , state);
                }
                // LTV回调
            }

        });
    }

    @Override
    public void loadRv(Activity act) {
        // Setting DIP lifts the PLAYING halt so callbacks from this cycle can advance the chain
        // again.
        iRunInWhere = RunInWhere.RunInWhere_DIP;
        mRefAct = new WeakReference<>(act);
        
        Util_Loggers.LogE("Started full polling cycle");

        // 确保所有集合都已初始化
        ensureCollectionsInitialized();
        
        // 重置请求状态
        resetRequestState();
        
        // 累计请求轮次
        currentRequestCycleCount++;
        // 统计：一进入开始请求，且聚合有id，记录一次加载成功未展示（不清空state）
        if (InitAdsImpl.getToponAdlist() != null) {
            toponLoadSuccessNoShowCount++;
            AXMCounter.recordLoadSuccessButNoShow("reward", InitAdsImpl.getToponAdlist().getRewardId(), getToponECPM(), toponLoadSuccessNoShowCount);
        }
        if (InitAdsImpl.getMaxAdlistAdlist() != null) {
            maxLoadSuccessNoShowCount++;
            AXMCounter.recordLoadSuccessButNoShow("reward", InitAdsImpl.getMaxAdlistAdlist().getRewardId(), getMaxECPM(), maxLoadSuccessNoShowCount);
        }
        
        // 开始真实请求阶段
        startRealRequestPhase();
    }
    
    /**
     * 重置请求状态
     */
    private void resetRequestState() {
        // Cancels any pending polling step, any request waiting out its polling interval and all
        // timeouts, so a chain from the previous cycle cannot interleave with this one. Clearing
        // requestSeqMap means late callbacks from that cycle find no number and leave the bean's
        // seq untouched.
        currentPhase = RequestPhase.REAL_REQUEST;
        currentRealRequestIndex = 0;
        currentPollingIndex = 0;
        cancelPendingNextPollingRequest();
        
        // 重置轮询计数（再次防御性置0）
        if (currentPollingCount != null) {
            currentPollingCount.put(CHANNEL_TOPON, 0);
            currentPollingCount.put(CHANNEL_MAX, 0);
            currentPollingCount.put(CHANNEL_ADMOB, 0);
        }
        
        // 清理所有超时任务
        clearAllTimeouts();
        // The delayed polling requests of executeRequest are posted to this instance's handler.
        mainHandler.removeCallbacksAndMessages(null);
        
        // 清理reqId→seq
        if (requestSeqMap != null) {
            requestSeqMap.clear();
            Util_Loggers.LogE("Cleared requestSeqMap on reset");
        }
    }
    
    /**
     * 开始真实请求阶段
     */
    private void startRealRequestPhase() {
        Util_Loggers.LogE("Starting real request phase");

        // 构造本轮真实请求顺序（若有上一次展示的聚合，则置首）
        // realRequestQueue keeps the configured order, so every round starts from it.
        pollingRequestQueue.clear();
        // The round order is the configured one with lastShowAggregator moved to the front, and
        // both phases of this cycle read it.
        pollingRequestQueue.addAll(buildRequestOrderForThisRound());

        currentPhase = RequestPhase.REAL_REQUEST;
        executeNextRealRequest();
    }
    
    /**
     * 执行下一个真实请求
     */
    private void executeNextRealRequest() {
        // The index walks the round order, not realRequestQueue. It is advanced before the request
        // so that a callback arriving during loadRv, which re-enters here through
        // handleNextRequest, picks the next channel. After the last channel the polling phase
        // starts.
        if (currentRealRequestIndex < pollingRequestQueue.size()) {
            String channel = pollingRequestQueue.get(currentRealRequestIndex);

            currentRealRequestIndex++;
            executeRequest(channel, false); // 真实请求，传false
        } else {
            // 真实请求完成，开始轮询请求
            Util_Loggers.LogE("Real requests completed, starting polling phase");
            startPollingPhase();
        }
    }

    /**
     * 根据最后一次展示的聚合，生成本轮请求顺序：后台配置优先级不变，但将 lastShowAggregator 置于队首
     */
    private List<String> buildRequestOrderForThisRound() {
        // Example: configured order max, topon, admob with admob shown last gives admob, max,
        // topon. An empty value or one not in the queue returns an unchanged copy.
        if (TextUtils.isEmpty(lastShowAggregator)) {
            return new ArrayList<>(realRequestQueue);
        }
        // 队列中不存在则直接返回原队列
        if (!realRequestQueue.contains(lastShowAggregator)) {
            return new ArrayList<>(realRequestQueue);
        }
        List<String> ordered = new ArrayList<>();
        // 置首
        ordered.add(lastShowAggregator);
        // 再按原顺序填充其余
        for (String ch : realRequestQueue) {
            if (!ch.equals(lastShowAggregator)) {
                ordered.add(ch);
            }
        }
        return ordered;
    }
    
    /**
     * 开始轮询请求阶段
     */
    private void startPollingPhase() {
        // Any scheduled step is cancelled so the polling phase starts once, immediately.
        currentPhase = RequestPhase.POLLING_REQUEST;
        cancelPendingNextPollingRequest();
        executeNextPollingRequest();
    }
    
    /**
     * 执行下一个轮询请求
     */
    private void executeNextPollingRequest() {
        // 检查是否所有渠道都完成了轮询请求
        if (isAllPollingCompleted()) {
            Util_Loggers.LogE("All polling requests completed");
            return;
        }
        
        // 找到下一个需要轮询的渠道
        String nextChannel = getNextPollingChannel();
        if (nextChannel == null) {
            Util_Loggers.LogE("No more polling channels available");
            return;
        }
        
        executeRequest(nextChannel, true); // 轮询请求，传true
    }
    
    /**
     * 获取下一个轮询渠道（按后台设置顺序）
     */
    private String getNextPollingChannel() {
        if (pollingRequestQueue == null || pollingRequestQueue.isEmpty()) {
            return null;
        }
        
        // 遍历轮询队列（后台设置的顺序），找到还有剩余请求次数的渠道
        for (int i = 0; i < pollingRequestQueue.size(); i++) {
            String channel = pollingRequestQueue.get(currentPollingIndex);
            currentPollingIndex = (currentPollingIndex + 1) % pollingRequestQueue.size();
            
            // 检查是否字符串为空
            if (TextUtils.isEmpty(channel)) {
                continue;
            }
            
            // Uses the same default of 3 as isAllPollingCompleted, so both agree on when a channel
            // is done.
            int maxCount = pollingConfig.getOrDefault(channel, 3);
            Integer currentCount = currentPollingCount.get(channel);
            
            if (currentCount == null) {
                currentCount = 0;
            }
            
            if (currentCount < maxCount) {
                return channel;
            }
        }
        
        // 如果所有渠道都达到最大重试次数，返回null
        Util_Loggers.LogE("All channels have reached max polling count");
        return null;
    }
    
    /**
     * 检查轮询是否全部完成
     */
    private boolean isAllPollingCompleted() {
        // True for an empty queue or when every named channel has reached its count; empty names
        // are ignored.
        if (pollingRequestQueue == null || pollingRequestQueue.isEmpty()) {
            return true;
        }
        
        for (String channel : pollingRequestQueue) {
            // 检查是否字符串为空
            if (TextUtils.isEmpty(channel)) {
                continue;
            }
            
            int maxCount = pollingConfig.getOrDefault(channel, 3);
            Integer currentCount = currentPollingCount.get(channel);
            
            if (currentCount == null) {
                currentCount = 0;
            }
            
            if (currentCount < maxCount) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * 执行广告请求 - 使用 Handler.postDelayed 实现间隔控制
     * @param channel 渠道
     * @param isPollingMode 是否轮询模式
     */
    private void executeRequest(String channel, boolean isPollingMode) {
        // A missing activity returns without advancing, which stops the chain; a null channel
        // instead advances past the step.
        Activity currentAct = mRefAct != null ? mRefAct.get() : null;
        if (currentAct == null) {
            Util_Loggers.LogE("Activity is null, cannot execute request");
            return;
        }
        
        if (channel == null) {
            Util_Loggers.LogE("Channel is null, skipping request");
            handleNextRequest();
            return;
        }
        
        // 检查是否需要等待间隔
        if (isPollingMode && needToWaitForInterval(channel)) {
            long waitTime = getRemainingIntervalTime(channel);

            // 使用 Handler.postDelayed 延迟执行请求
            if (mainHandler != null) {
                // The delayed task calls executeRequestImmediately, so the interval is not checked
                // again when it fires. The delay is the time left of the interval.
                mainHandler.postDelayed(() -> {
                    // 延迟结束后继续执行请求
                    executeRequestImmediately(channel, isPollingMode);
                }, waitTime);
            }
            return; // 提前返回，等待延迟执行
        }
        
        // 立即执行请求
        executeRequestImmediately(channel, isPollingMode);
    }
    
    /**
     * 立即执行请求（不等待间隔）
     */
    private void executeRequestImmediately(String channel, boolean isPollingMode) {
        // Checked again because a delayed request may run after the activity is gone; advancing
        // here leads to executeRequest, which then stops the chain.
        Activity currentAct = mRefAct != null ? mRefAct.get() : null;
        if (currentAct == null) {
            Util_Loggers.LogE("Activity is null in executeRequestImmediately");
            handleNextRequest();
            return;
        }
        
        if (channel == null) {
            Util_Loggers.LogE("executeRequestImmediately - Channel is null");
            handleNextRequest();
            return;
        }
        
        // 设置当前请求的渠道
        currentRequestChannel = channel;
        
        IRvAd adapter = getAdapterForChannel(channel);
        if (adapter == null) {
            Util_Loggers.LogE("Real request no adapter " + channel);
            handleNextRequest();
            return;
        }

        // 已有可用广告的MAX/AdMob适配器不复用，新建适配器发起请求
        IRvAd targetAdapter;
        // A MAX or AdMob adapter that already holds a ready ad stays in its pool untouched, and a
        // new adapter takes this request and becomes the current one for later requests. TopOn
        // always reuses its shared adapter.
        if (channel.equals(CHANNEL_MAX)) {
            if (adapter.hasRv()) {
                targetAdapter = createNewAdapter(CHANNEL_MAX);
                setFullListener(targetAdapter);
                if (targetAdapter != null) {
                    currentMaxAdapter = targetAdapter;
                }
            }else {
                targetAdapter = adapter;
            }
        } else if (channel.equals(CHANNEL_ADMOB)) {
            if (adapter.hasRv()) {
                targetAdapter = createNewAdapter(CHANNEL_ADMOB);
                setFullListener(targetAdapter);
                if (targetAdapter != null) {
                    currentAdmobAdapter = targetAdapter;
                }
            }else {
                targetAdapter = adapter;
            }
        } else {
            targetAdapter = adapter;
        }

        // Only this adapter's callback or timeout may advance the chain; any other answer is
        // forwarded but ignored for sequencing.
        currentRequestAdapter = targetAdapter;
        
        // 设置超时
        setupTimeout(currentRequestAdapter, channel, isPollingMode);
        
        // 记录请求时间
        if (lastRequestTime != null) {
            lastRequestTime.put(channel, System.currentTimeMillis());
        }
        
        // 更新请求计数
        int pollTimes = 0;
        // The count rises before the load, so a polling request counts even if it fails or times
        // out; real requests are not counted. Example: with a limit of 3 a channel goes 0, 1, 2, 3
        // and is then done.
        if (isPollingMode && currentPollingCount != null) {
            // 获取当前渠道的轮询次数
            pollTimes = currentPollingCount.getOrDefault(channel, 0);
            // 增加轮询计数
            currentPollingCount.put(channel, pollTimes + 1);
             Util_Loggers.LogE("Polling request #" + (pollTimes + 1) + " for " + channel);
        } else {
             Util_Loggers.LogE("Real request for " + channel);
        }
        
        // 发起请求
        if (currentRequestAdapter != null) {
            // 为本次请求设置唯一的请求ID，并记录当前累计请求次数
            String reqId = generateRequestId();
            int seq = sRequestSeq.incrementAndGet();
            requestSeqMap.put(reqId, seq);
            if (currentRequestAdapter instanceof AdsInstance) {
                ((AdsInstance)currentRequestAdapter).setRequestId(reqId);
            }
            
            // 设置轮询次数
            int currentPollCount = 0;
            if (currentPollingCount != null) {
                Integer pollCount = currentPollingCount.get(channel);
                if (pollCount != null) {
                    currentPollCount = pollCount;
                }
            }
            // Passes the count after the increment: the first polling request passes 1, a real
            // request passes the count left by reset, 0.
            currentRequestAdapter.setPollTimes(currentPollCount);
            
            currentRequestAdapter.loadRv(currentAct);
            
        }
    }
    
    /**
     * 请求唯一ID生成（时间戳+线程ID+随机数）
     */
    private String generateRequestId() {
        // Joins wall-clock millis, the thread id and a random double; identical ids are unlikely
        // but not excluded.
        return System.currentTimeMillis() + "_" + Thread.currentThread().getId() + "_" + Math.random();
    }
    
    /**
     * 检查是否需要等待间隔时间
     */
    private boolean needToWaitForInterval(String channel) {
        // Uses wall-clock time; if the clock moves back the elapsed time turns negative, so the
        // request waits and the remaining time exceeds the interval.
        Long lastTime = lastRequestTime.get(channel);
        if (lastTime == null) {
            return false; // 没有请求记录，无需等待
        }
        
        long currentTime = System.currentTimeMillis();
        long elapsedTime = currentTime - lastTime;
        return elapsedTime < pollingInterval; // 如果经过的时间小于间隔时间，需要等待
    }
    
    /**
     * 获取剩余间隔时间
     */
    private long getRemainingIntervalTime(String channel) {
        Long lastTime = lastRequestTime.get(channel);
        if (lastTime == null) {
            return 0; // 没有请求记录，无需等待
        }
        
        long currentTime = System.currentTimeMillis();
        long elapsedTime = currentTime - lastTime;
        // Example: interval 5000 ms and 6200 ms elapsed gives -1200, returned as 0.
        long remainingTime = pollingInterval - elapsedTime;
        return Math.max(0, remainingTime); // 返回剩余时间，最小为0
    }
    
    /**
     * 设置请求超时
     */
    private void setupTimeout(IRvAd adapter, String channel, boolean isPollingMode) {
        // Timeouts are per channel in seconds, 60 when unset. When one fires it clears itself and
        // advances the chain only if its adapter is still current; otherwise it just logs.
        if (adapter == null || channel == null || mainHandler == null) {
            return;
        }
        
        int timeoutSeconds = timeoutConfig.getOrDefault(channel, 60); // 默认60秒
        Runnable timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                // 查找适配器对应的渠道
                String adapterChannel = adapterToChannelMap.get(adapter);
                Util_Loggers.LogE("Timeout for " + adapterChannel + " request" + (isPollingMode ? " (polling)" : ""));
                
                // 清除超时任务
                clearTimeout(adapter);
                
                // 如果当前请求是这个适配器，则继续下一个请求
                if (adapter == currentRequestAdapter) {
                     Util_Loggers.LogE("Timeout matches current request, proceeding to next");
                    handleNextRequest();
                } else {
                    Util_Loggers.LogE("Timeout doesn't match current request, skipping");
                }
            }
        };
        
        if (timeoutRunnables != null) {
            timeoutRunnables.put(adapter, timeoutRunnable);
        }
        // The long multiplier keeps the delay from overflowing int; 90 seconds becomes 90000 ms.
        mainHandler.postDelayed(timeoutRunnable, timeoutSeconds * 1000L);
    }
    
    /**
     * 清除超时任务
     */
    private void clearTimeout(IRvAd adapter) {
        // Removes both the map entry and the posted runnable; called by the loaded and failed
        // callbacks and by the timeout itself.
        if (adapter == null) {
            return;
        }
        if (timeoutRunnables != null && mainHandler != null) {
            Runnable runnable = timeoutRunnables.remove(adapter);
            if (runnable != null) {
                mainHandler.removeCallbacks(runnable);
            }
        }
    }
    
    /**
     * 清除所有超时任务
     */
    private void clearAllTimeouts() {
        if (timeoutRunnables != null && mainHandler != null) {
            // Cancels every tracked timeout and empties the map; resetRequestState then also
            // clears the Handler of everything else.
            for (Runnable runnable : timeoutRunnables.values()) {
                mainHandler.removeCallbacks(runnable);
            }
            timeoutRunnables.clear();
        }
    }

    private void cancelPendingNextPollingRequest() {
        // Resetting the flag after removal lets a later scheduleNextPollingRequest post again.
        if (mainHandler != null) {
            mainHandler.removeCallbacks(nextPollingRunnable);
        }
        nextPollingScheduled = false;
    }

    private void scheduleNextPollingRequest() {
        // Polling steps run 100 ms later from the Handler rather than inside the adapter's
        // callback, and the flag stops a second post while one is pending. The interval wait is
        // applied separately in executeRequest.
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
        // Cleared before anything else so later callbacks or timeouts from the finished adapter no
        // longer match; while PLAYING nothing is started after the clear, leaving the chain
        // halted.
        currentRequestChannel = null;
        currentRequestAdapter = null;
        if (iRunInWhere == RunInWhere.RunInWhere_PLAYING) {
            return;
        }
        switch (currentPhase) {
            case REAL_REQUEST:
                executeNextRealRequest();
                break;
            case POLLING_REQUEST:
                scheduleNextPollingRequest();
                break;
        }
    }
    
    /**
     * 获取渠道对应的适配器
     */
    private IRvAd getAdapterForChannel(String channel) {
        // Callers check for a null channel first, since a switch on a null String throws. TopOn
        // always maps to the shared instance.
        switch (channel) {
            case CHANNEL_MAX:
                return currentMaxAdapter;
            case CHANNEL_TOPON:
                return iRvAdTopon;
            case CHANNEL_ADMOB:
                return currentAdmobAdapter;
            default:
                return null;
        }
    }
    
    /**
     * 创建新的适配器
     */
    private IRvAd createNewAdapter(String channel) {
        // Only MAX and AdMob are built here; TopOn or any other name returns null. The new adapter
        // is set up with autoLoad false and registered in the channel map so timeouts and
        // removeFromCachePool can find its channel.
        if (channel == null) {
            return null;
        }
        IRvAd newAdapter = null;
        switch (channel) {
            case CHANNEL_MAX:
                newAdapter = new MaxRewardImpl();
                newAdapter.init(InitAdsImpl.getMaxAdlistAdlist() != null ? InitAdsImpl.getMaxAdlistAdlist().getRewardId() : "", false);
                if (adapterToChannelMap != null) {
                    adapterToChannelMap.put(newAdapter, CHANNEL_MAX);
                }
                break;

            case CHANNEL_ADMOB:
                newAdapter = new AdmobRewardImpl();
                newAdapter.init(InitAdsImpl.getAdmobAdlist() != null ? InitAdsImpl.getAdmobAdlist().getRewardId() : "", false);
                if (adapterToChannelMap != null) {
                    adapterToChannelMap.put(newAdapter, CHANNEL_ADMOB);
                }
                break;
        }
        return newAdapter;
    }

    //聚合控制
    private List<IRvAd> adQueue = new ArrayList<>();
    /**
     * Adapter that the next MAX request uses; replaced when it already holds a ready ad at request
     * time. currentAdmobAdapter follows the same rule for AdMob.
     */
    private IRvAd currentMaxAdapter;
    private boolean isMaxLoading =false;
    private boolean isAdmobLoading =false;
    private final List<String> adQueueNames = new ArrayList<>();
    //缓存池ecpm从大到小排序
    private final Map<String, List<IRvAd>> cachePools = new ConcurrentHashMap<>();
    //适配器到渠道的映射
    private final Map<IRvAd, String> adapterToChannelMap = new ConcurrentHashMap<>();
    private int currentLoadIndex = 0;
    private boolean isReloading =false;
    private IRvAd currentAdmobAdapter;
    
    // 累计请求轮次
    private int currentRequestCycleCount = 0;

    // 加载成功未展示的累计数量（展示后清零）
    private int toponLoadSuccessNoShowCount = 0;
    private int maxLoadSuccessNoShowCount = 0;

    // 上次展示的聚合平台，下轮请求时置于队首
    private String lastShowAggregator = "";

    // 每次请求唯一标识与其全局序号映射
    private Map<String, Integer> requestSeqMap = new ConcurrentHashMap<>();
    
    /**
     * 确保所有集合都已初始化，防止空指针异常
     */
    private void ensureCollectionsInitialized() {
        // Recreates any of the maps, queues or the Handler that is null; init and loadRv call it
        // before using them.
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
        if (requestSeqMap == null) {
            requestSeqMap = new ConcurrentHashMap<>();
        }
    }
    
    // ==================== 缓存池管理 ====================


    /**
     * 添加到缓存池
     */
    private void addToCachePool(String channel, IRvAd adapter) {
        // Pools made here are synchronized lists, unlike the constructor's plain lists; either way
        // every access locks the list object.
        if (channel == null || adapter == null) {
            return;
        }
        
        // 确保cachePools已初始化
        if (cachePools == null) {
            return;
        }
        
        List<IRvAd> pool = cachePools.get(channel);
        if (pool == null) {
            pool = Collections.synchronizedList(new ArrayList<>());
            cachePools.put(channel, pool);
        }
        // MAX上报到注册中心
        if (CHANNEL_MAX.equals(channel)) {
            // Reported before the duplicate check, so a repeated load of the same MAX adapter
            // reports again. The literal key text "CHANNEL_MAX" is the same one
            // removeFromCachePool clears.
            AXMAdPoolRegistry.updateChannelEcpm("CHANNEL_MAX", "reward", adapter.ecpm());
        }

        synchronized (pool) {
            // The shared TopOn adapter answers in every round; it is pooled once.
            if (!pool.contains(adapter)) {
                pool.add(adapter);
            }
            //顺便裁切
            trimPool(pool);
        }
    }
    
    /**
     * 从缓存池移除
     */
    private void removeFromCachePool(IRvAd adapter) {
        // An adapter missing from the channel map is neither removed nor recorded as last shown.
        // Showing TopOn or MAX zeroes that channel's no-show counter and clears its counter state;
        // AdMob has no such counter.
        String channel = adapterToChannelMap.get(adapter);
        if (channel == null) {
            return;
        }
        // 展示后自动清空该渠道state
        if (CHANNEL_TOPON.equals(channel)) {
            // 清空加载成功未展示计数
            toponLoadSuccessNoShowCount = 0;
            if (InitAdsImpl.getToponAdlist() != null) {
                AXMCounter.getAndClearState("reward", InitAdsImpl.getToponAdlist().getRewardId());
            }
        }
        if (CHANNEL_MAX.equals(channel)) {
            // 清空加载成功未展示计数
            maxLoadSuccessNoShowCount = 0;
            if (InitAdsImpl.getMaxAdlistAdlist() != null) {
                AXMCounter.getAndClearState("reward", InitAdsImpl.getMaxAdlistAdlist().getRewardId());
            }
            // 同时清理注册中心
            AXMAdPoolRegistry.clearChannel("CHANNEL_MAX", "reward", adapter.ecpm());
        }

        List<IRvAd> pool = cachePools.get(channel);
        if (pool != null) {
            synchronized (pool) {
                pool.remove(adapter);
            }
        }
        // 记录上次展示的平台，供后续加载排序优先
        lastShowAggregator = channel;
    }
    
    /**
     * Static and reads the shared TopOn adapter rather than the pool, so it reflects that adapter
     * even if it was trimmed from the pool.
     */
    public static double getToponECPM(){
        // TopOn适配器有可用广告时返回其ecpm
        if (iRvAdTopon != null && iRvAdTopon.hasRv()) {
            return iRvAdTopon.ecpm();
        }
        return -1;
    }
    
    public double getMaxECPM(){
        // cachePools.get("max")中最高的ecpm
        List<IRvAd> pool = cachePools.get(CHANNEL_MAX);
        // Returns −1 when the pool is empty or holds no ready ad.
        if (pool == null || pool.isEmpty()) {
            return -1;
        }
        
        // Copies under the lock and iterates the copy, so adapter calls run without holding the
        // pool; an adapter whose ecpm throws is skipped.
        List<IRvAd> cachedList;
        synchronized (pool) {
            cachedList = new ArrayList<>(pool);
        }
        
        double maxEcpm = -1;
        for (IRvAd adapter : cachedList) {
            if (adapter != null && adapter.hasRv()) {
                try {
                    double ecpm = adapter.ecpm();
                    if (ecpm > maxEcpm) {
                        maxEcpm = ecpm;
                    }
                } catch (Exception e) {
                    // ignore -> 不纳入比较
                }
            }
        }
        return maxEcpm;
   }

    @Override
    public boolean hasRv() {
       // 检查所有缓存池
        
        if (cachePools == null || cachePools.isEmpty()) {
            Util_Loggers.LogE("hasRv: cachePools is null or empty");
            return false;
        }
        
        // Each pool is snapshotted under its lock, and the scan returns on the first adapter that
        // reports a ready ad.
        for (Map.Entry<String, List<IRvAd>> entry : cachePools.entrySet()) {
            List<IRvAd> pool = entry.getValue();
            if (pool != null) {
                List<IRvAd> cachedList;
                synchronized (pool) {
                    cachedList = new ArrayList<>(pool);
                }
                
                for (IRvAd adapter : cachedList) {
                    if (adapter != null && adapter.hasRv()) {
                        return true; // 只要有一个广告可用，就返回true
                    }
                }
            }
        }
        return false; // 所有缓存池都没有找到可用广告
    }

    @Override
    public void showRV(Activity activity, String placementId) {
        // Set before showing so callbacks during playback do not start the next request; it stays
        // set until the next loadRv.
        iRunInWhere = RunInWhere.RunInWhere_PLAYING;
        // 取所有聚合平台中ECPM最高的广告展示
        IRvAd bestAd = clcWhoToShow();
        if (bestAd != null) {
            bestAd.showRV(activity, placementId);
            // 展示后从缓存池移除
            removeFromCachePool(bestAd);

        } else {
            Util_Loggers.LogE("No available ad to show");
        }
    }

    /**
     * 从所有聚合平台选则合适的广告进行展示
     * @return bestAd
     */
    private IRvAd clcWhoToShow() {
        // Takes the strictly highest ecpm among ready ads, starting from -1 so an ad at 0 can
        // still win. Ties keep the first one found, and pool iteration order is not fixed by
        // ConcurrentHashMap, so two pools both at 4.0 may yield either ad.
        IRvAd bestAd =null;
        double maxEcpm=-1;
        if (cachePools != null && !cachePools.isEmpty()) {
            for (List<IRvAd> pool : cachePools.values()) {
                if (pool == null) {
                    continue;
                }

                List<IRvAd> cachedList;
                synchronized (pool) {
                    cachedList = new ArrayList<>(pool);
                }

                for (IRvAd adapter : cachedList) {
                    if (adapter != null && adapter.hasRv()) {
                        try {
                            double ecpm = adapter.ecpm();
                            if (ecpm > maxEcpm) {
                                maxEcpm = ecpm;
                                bestAd = adapter;
                            }
                        } catch (Exception e) {
                            // ignore -> 不纳入比较
                        }
                    }
                }
            }
            if (bestAd != null){
                Util_Loggers.LogE("bestAd:"+bestAd.getClass().getName() + "win ecpm==" + maxEcpm);
            }
        }
        return bestAd;
    }


    @Override
    public void clearRv() {
        // Resets only the inherited mECpm; pooled adapters and their ads stay as they are.
        mECpm = 0;
    }
    
    @Override 
    public String getAdLoadId() {
        return mLoadId;
    }
    
    @Override
    public void setRewardPlatformCode(String code) {
    }

    @Override
    public String clcWhoHigh() {
        // Delegates to the adapter that would be shown next, or returns "" when none is ready.
        IRvAd bestAd = clcWhoToShow();
        if (bestAd != null) {
            return bestAd.clcWhoHigh();
        }
        Util_Loggers.LogE("No available ad to show");
        return "";
    }

    private String getCurrentRequestChannel() {
        // Non-null only while a request is in flight, since handleNextRequest clears it.
        return currentRequestChannel;
    }

    private void log(Object o) {
         Util_Loggers.LogE(o.toString());
    }
}
