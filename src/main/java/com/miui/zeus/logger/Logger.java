/*
 * Static wrappers that pass the tag, the message and an optional throwable straight to
 * android.util.Log at debug, warn or error level.
 */
package com.miui.zeus.logger;

import android.util.Log;

/**
 * Writes the SDK's log lines to android.util.Log.
 */
public final class Logger {
    private Logger() {
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
