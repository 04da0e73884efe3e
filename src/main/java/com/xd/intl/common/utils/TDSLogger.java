/*
 * Static wrapper over android.util.Log that writes every message under one fixed tag and also puts
 * that tag in brackets before the message text.
 */
package com.xd.intl.common.utils;

import android.util.Log;

public class TDSLogger {
    private static final String TAG;

    static {
        TAG = TDSLogger.class.getSimpleName() + "_6.17.3";
    }

    private static boolean DEBUG = true;

    /**
     * Only debug output is gated, by isDebug reading the DEBUG flag; the other levels log
     * unconditionally.
     */
    public static void d(String msg) {
        if (isDebug()) {
            Log.d(TAG, "[" + TAG + "]" + msg);
        }
    }

    public static void e(String msg) {
        Log.e(TAG, "[" + TAG + "]" + msg);
    }

    public static void i(String msg) {
        Log.i(TAG, "[" + TAG + "]" + msg);
    }

    public static void i(String msg, String tag) {
        Log.i(TAG + "-" + tag, "[" + TAG + "]" + msg);
    }

    static boolean isDebug() {
        return DEBUG;
    }

    public static void w(String msg) {
        Log.w(TAG, "[" + TAG + "]" + msg);
    }

}
