package com.qq.tools;

import android.util.Log;

/**
 * The SDK's log output; every message goes out at error level so it shows in any log filter.
 */
public class Util_Loggers {
    public static final String TAG = "QQSDK";

    public static void LogE(String msg) {
        Log.e(TAG, msg);
    }

    public static void LogE(String tag, String msg) {
        Log.e(tag, msg);
    }
}
