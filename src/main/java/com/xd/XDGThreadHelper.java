package com.xd;

import android.os.Handler;
import android.os.Looper;

/**
 * The engine calls the wrappers from its own threads; the SDK runs on the main thread.
 */
public class XDGThreadHelper {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Posts the task to the main looper and returns at once, even when called on the main thread. */
    public static void runOnMainThread(Runnable task) {
        mainHandler.post(task);
    }
}
