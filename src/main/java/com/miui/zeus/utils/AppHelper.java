/*
 * Static, process-wide holder: getApplicationContext returns null until setApplicationContext has
 * run. Both handler getters are synchronized, so calls that race on first use still create one
 * handler each.
 */
package com.miui.zeus.utils;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * Holds the application context that the app hands in once, and the SDK's main and work handlers.
 */
public final class AppHelper {
    private static Context applicationContext;
    private static Handler mainHandler;
    private static Handler workHandler;

    private AppHelper() {
    }

    public static void setApplicationContext(Context context) {
        // Only the application context is kept, so the activity passed in is not held for the life
        // of the process.
        applicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /**
     * A handler on one background thread, started on first use.
     */
    public static synchronized Handler getWorkHandler() {
        if (workHandler == null) {
            HandlerThread thread = new HandlerThread("zeus-work");
            // The thread is started before getLooper(), which blocks until the thread has prepared
            // its looper.
            thread.start();
            workHandler = new Handler(thread.getLooper());
        }
        return workHandler;
    }
}
