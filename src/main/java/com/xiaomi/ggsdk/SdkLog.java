package com.xiaomi.ggsdk;

import android.util.Log;

/**
 * The SDK's log helper: d for debug messages, e for errors and caught exceptions.
 */
public class SdkLog {
    private static final String TAG = "ggsdk";

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }
}
