/*
 * Routes log messages two ways. The plain methods write to Logcat only when ENABLE_LOG is set. The
 * methods ending in 2 do the same and also pass the tag and text to FSApp.addLog when
 * ENABLE_CONNECTION_DEBUG is set.
 */
package com.elvonor.inboard.utils;

import android.util.Log;

import com.elvonor.inboard.FSApp;

public final class LogUtil {

    /**
     * This is a compile-time constant set to false, so d, e, w and i write nothing to Logcat as
     * built.
     */
    private static final boolean ENABLE_LOG = false;

    public static final boolean ENABLE_CONNECTION_DEBUG = true;

    public static void logConnectionAppend(String info) {
        // Unlike logConnection, this ignores ENABLE_CONNECTION_DEBUG and always forwards.
        FSApp.addLogAppend(info);
    }

    private static void logConnection(String tag, String log) {
        if (ENABLE_CONNECTION_DEBUG)
            FSApp.addLog(tag, log);
    }

    public static void d(String tag, String log) {
        if (ENABLE_LOG)
            Log.d(tag, log);
    }

    public static void d2(String tag, String log) {
        d(tag, log);
        logConnection(tag, log);
    }

    public static void e(String tag, String log) {
        if (ENABLE_LOG)
            Log.e(tag, log);
    }

    public static void e2(String tag, String log) {
        e(tag, log);
        logConnection(tag, log);
    }

    public static void w(String tag, String log) {
        if (ENABLE_LOG)
            Log.w(tag, log);
    }

    public static void w2(String tag, String log) {
        w(tag, log);
        logConnection(tag, log);
    }

    public static void i(String tag, String log) {
        if (ENABLE_LOG)
            Log.i(tag, log);
    }

    public static void i2(String tag, String log) {
        i(tag, log);
        logConnection(tag, log);
    }
}
