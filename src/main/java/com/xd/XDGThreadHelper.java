package com.xd;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs the wrappers' work on the main looper; the caller returns at once.
 */
final class XDGThreadHelper {
    private XDGThreadHelper() {
    }

    static void runOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
