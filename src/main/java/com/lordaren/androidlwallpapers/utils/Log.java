/*
 * Wraps android.util.Log under one fixed tag: debug messages reach the log only in debug builds,
 * while errors and their exception are always logged.
 */
package com.lordaren.androidlwallpapers.utils;

import com.lordaren.androidlwallpapers.BuildConfig;

public class Log {
    private static final String TAG = "timmy";

    public static void d(String message) {
        if (BuildConfig.DEBUG) {
            android.util.Log.d(TAG, message);
        }
    }

    public static void e(String message, Exception e) {
        android.util.Log.e(TAG, message, e);
    }
}
