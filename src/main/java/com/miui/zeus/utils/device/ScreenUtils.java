/*
 * Reads the screen size in pixels from a context's display metrics and tells threads apart.
 * isMainThread compares the calling thread's looper with the main looper, so a thread without a
 * looper counts as not main. checkWorkerThread throws IllegalStateException on the main thread.
 */
package com.miui.zeus.utils.device;

import android.content.Context;
import android.os.Looper;

public final class ScreenUtils {
    private ScreenUtils() {
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Refuses to go on when called on the main thread.
     */
    public static void checkWorkerThread() {
        if (isMainThread()) {
            throw new IllegalStateException("must not be called on the main thread");
        }
    }
}
