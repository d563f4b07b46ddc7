/*
 * Parses one strategy's matching conditions from JSON and tests a DeviceInfo against them in
 * match. Each list condition passes when absent or empty, and otherwise when any of its entries
 * hits: memory by half-open numeric ranges, region and channel by case-insensitive substring, app
 * and SDK version by operator rules compared segment by segment. DeviceInfo also keeps a
 * process-wide instance that callers must set with init before calling get.
 */
package com.qq.tools.strategy;

import com.google.gson.annotations.SerializedName;
import com.qq.tools.Util_Loggers;

import java.util.List;
import java.util.Locale;

public class StrategyConditions {
    @SerializedName("memory")
    private List<String> memory;
    @SerializedName("region")
    private List<String> region;
    @SerializedName("channel")
    private List<String> channel;
    @SerializedName("app_version")
    private List<String> appVersion;
    @SerializedName("sdk_version")
    private List<String> sdkVersion;
    @SerializedName("is_new_user")
    private String isNewUser;

    public List<String> getMemory() {
        return memory;
    }

    public List<String> getRegion() {
        return region;
    }

    public List<String> getChannel() {
        return channel;
    }

    public List<String> getAppVersion() {
        return appVersion;
    }

    public List<String> getSdkVersion() {
        return sdkVersion;
    }

    public String getIsNewUser() {
        return isNewUser;
    }

    /**
     * The device must not be null. All six checks run before combining so each result is logged;
     * since matchNewUser returns true when is_new_user is unset, the region list only affects the
     * result when is_new_user is configured.
     */
    public  boolean match(DeviceInfo device) {
        boolean memOk = matchMemory(device.memoryGB);
        boolean regionOk = matchList(region, device.region);
        boolean channelOk = matchList(channel, device.channel);
        boolean appOk = matchVersion(appVersion, device.appVersion);
        boolean sdkOk = matchVersion(sdkVersion, device.sdkVersion);
        boolean newUserOk = matchNewUser(isNewUser, device.isNewUser);

        Util_Loggers.LogE("Strategy match result -> mem=" + memOk + " reg=" + regionOk + " ch=" + channelOk + " app=" + appOk + " sdk=" + sdkOk + " newUser=" + newUserOk);

        // 地区条件与新用户条件满足其一即可，其余条件必须全部满足
        return memOk && (regionOk || newUserOk) && channelOk && appOk && sdkOk;
    }

    private boolean matchMemory(float deviceMemGB) {
        if (memory == null || memory.isEmpty()) return true;
        for (String expr : memory) {
            // A blank entry matches every device, just as an absent or empty list does.
            if (expr == null || expr.trim().isEmpty() || isInMemoryRange(deviceMemGB, expr)) {
                return true;
            }
        }
        return false;
    }

    private boolean isInMemoryRange(float deviceMemGB, String expr) {
        if (expr == null) return false;
        // Only the form [min-max) is parsed, min inclusive and max exclusive, so "[2-4)" matches
        // 2.0 and 3.9 but not 4.0; any other format never matches.
        if (expr.startsWith("[") && expr.contains("-") && expr.endsWith(")")) {
            String content = expr.substring(1, expr.length() - 1);
            String[] parts = content.split("-");
            try {
                float min = Float.parseFloat(parts[0]);
                float max = Float.parseFloat(parts[1]);
                return deviceMemGB >= min && deviceMemGB < max;
            } catch (NumberFormatException e) {
                Util_Loggers.LogE("initAdapter====isInMemoryRange number parsing failed range=" + expr + ", err=" + e);
                return false;
            }
        }
        return false;
    }

    private boolean matchList(List<String> list, String value) {
        // A null device value passes whatever the list holds.
        if (list == null || list.isEmpty() || value == null) return true;
        if (value != null) {
            // 忽略大小写+包含匹配
            for (String v : list) {
                // The rule only has to appear inside the device value, ignoring case: rule "us"
                // matches device region "US-West" as well as "us".
                if (v != null && value.toLowerCase(Locale.ROOT).contains(v.toLowerCase(Locale.ROOT))) return true;
            }
        }
        return false;
    }

    private boolean matchVersion(List<String> versionList, String version) {
        // Unlike region and channel, a null device version fails a non-empty rule list, because
        // compareVersion returns false for null.
        if (versionList == null || versionList.isEmpty()) return true;
        for (String rule : versionList) {
            if (compareVersion(version, rule)) {
                return true;
            }
        }
        return false;
    }

    private boolean compareVersion(String actual, String expr) {
        if (actual == null || expr == null) return false;

        // Two-character operators are tested before one-character ones so ">=2.1" is not read as
        // ">" with version "=2.1"; e.g. ">=2.1" against actual "2.10.0" compares 2 to 2, then 10
        // to 1, and matches.
        String op = "";
        String version = expr;

        // 解析运算符
        if (expr.startsWith(">=")) {
            op = ">=";
            version = expr.substring(2);
        } else if (expr.startsWith("<=")) {
            op = "<=";
            version = expr.substring(2);
        } else if (expr.startsWith(">")) {
            op = ">";
            version = expr.substring(1);
        } else if (expr.startsWith("<")) {
            op = "<";
            version = expr.substring(1);
        } else if (expr.startsWith("=")) {
            op = "=";
            version = expr.substring(1);
        } else {
            // 没有运算符，视为命中
            op = "";
            // A rule without an operator matches any non-null version, because the switch below
            // returns true in its default branch whatever compareVersions gives.
            version = expr;
        }

        // 比较版本号
        int comparison = compareVersions(actual, version);

        // 根据运算符返回结果
        switch (op) {
            case ">=":
                return comparison >= 0;
            case ">":
                return comparison > 0;
            case "<=":
                return comparison <= 0;
            case "<":
                return comparison < 0;
            case "=":
                return comparison == 0;
            default:
                return true;
        }
    }

    /**
     * Only "true" or "false", in any case, constrain the result; any other non-empty value, e.g.
     * "yes", counts as a hit.
     */
    private boolean matchNewUser(String config, boolean deviceIsNewUser) {
        // 如果策略中未配置is_new_user，默认true（允许命中）
        if (config == null || config.isEmpty()) {
            Util_Loggers.LogE("initAdapter====matchNewUser 未配置, 默认命中");
            return true;
        }
        boolean ok = true;
        if ("true".equalsIgnoreCase(config)) {
            ok = deviceIsNewUser;
        } else if ("false".equalsIgnoreCase(config)) {
            ok = !deviceIsNewUser;
        }
        Util_Loggers.LogE("initAdapter====matchNewUser config=" + config + ", device=" + deviceIsNewUser + ", 命中=" + ok);
        return ok;
    }

    /**
     * Compares numerically segment by segment, padding the shorter version with zeros, so "1.2"
     * equals "1.2.0" and "1.10" is greater than "1.9"; the sign of the result follows
     * Integer.compare.
     */
    private int compareVersions(String v1, String v2) {
        String[] parts1 = v1.split("\\.");
        String[] parts2 = v2.split("\\.");
        int len = Math.max(parts1.length, parts2.length);

        for (int i = 0; i < len; i++) {
            int p1 = i < parts1.length ? parseInt(parts1[i]) : 0;
            int p2 = i < parts2.length ? parseInt(parts2[i]) : 0;
            if (p1 != p2) return Integer.compare(p1, p2);
        }
        return 0;
    }

    /**
     * A segment that is not a plain integer, e.g. "3-beta", counts as 0, so "1.3-beta" compares
     * equal to "1.0".
     */
    private int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
    @Override
    public String toString() {
        return "StrategyConditions{" +
                "memory=" + memory +
                ", region=" + region +
                ", channel=" + channel +
                ", appVersion=" + appVersion +
                ", sdkVersion=" + sdkVersion +
                '}';
    }

    public static class DeviceInfo {
        /**
         * Process-wide device set by init and read by get; get throws IllegalStateException until
         * init has been called.
         */
        private static DeviceInfo instance;
        /**
         * Compared directly against the bounds of memory range rules.
         */
        public float memoryGB;
        public String region;
        public String channel;
        public String appVersion;
        public String sdkVersion;
        /**
         * Tested only when the strategy sets is_new_user, where a match can stand in for a region
         * match.
         */
        public boolean isNewUser=false; //是否是新用户

        public DeviceInfo(){
        }

        public static void init(DeviceInfo deviceInfo) {
            instance = deviceInfo;
        }

        public static DeviceInfo get() {
            if (instance == null) {
                throw new IllegalStateException("DeviceInfo is not initialized. Please call DeviceInfo.init() first.");
            }
            return instance;
        }

        /**
         * 创建新的设备信息对象
         * @param memoryGB 内存大小(GB)
         * @param region 地区
         * @param channel 渠道
         * @param appVersion 应用版本
         * @param sdkVersion SDK版本
         * @param isNewUser 是否是新用户
         * @return 设备信息对象
         */
        public static DeviceInfo create(float memoryGB, String region, String channel, 
                                      String appVersion, String sdkVersion, boolean isNewUser) {
            // Returns a new object without registering it; pass it to init to make it the instance
            // that get returns.
            DeviceInfo device = new DeviceInfo();
            device.memoryGB = memoryGB;
            device.region = region;
            device.channel = channel;
            device.appVersion = appVersion;
            device.sdkVersion = sdkVersion;
            device.isNewUser = isNewUser;
            return device;
        }
    }
}
