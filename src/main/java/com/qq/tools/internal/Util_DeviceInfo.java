package com.qq.tools.internal;

import android.app.ActivityManager;
import android.content.Context;

import com.qq.tools.ToolsUtil;

public class Util_DeviceInfo {
    /**
     * Total device memory in GB, as the strategy's memory condition reads it.
     */
    public static float getDeviceMemoryInGB() {
        ActivityManager activityManager = (ActivityManager) ToolsUtil.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.totalMem / (1024f * 1024f * 1024f);
    }
}
