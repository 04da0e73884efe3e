/*
 * Writes bridge messages to the Android log through static info, warn and error methods that share
 * one instance. The log tag is the class's simple name.
 */
package com.xd.sdk.enginebridge;

import android.util.Log;

public final class BridgeLogger {
    public static final BridgeLogger INSTANCE = new BridgeLogger();

    private static final String TAG = BridgeLogger.class.getSimpleName();

    private BridgeLogger() {
    }

    /**
     * Levels follow the android.util.Log priorities 3 to 6, debug through error. A null or empty
     * message produces no output, and so does any other level.
     */
    private final void printLog(int logLevel, String msg) {
        String textMsg = msg;
        if (textMsg != null && textMsg.length() != 0) {
            if (logLevel != 3) {
                if (logLevel != 4) {
                    if (logLevel != 5) {
                        if (logLevel == 6) {
                            Log.e(TAG, textMsg);
                        }
                    } else {
                        Log.w(TAG, textMsg);
                    }
                } else {
                    Log.i(TAG, textMsg);
                }
            } else {
                Log.d(TAG, textMsg);
            }
        }
    }

    public static final void info(String msg) {
        INSTANCE.printLog(4, msg);
    }

    public static final void warn(String msg) {
        INSTANCE.printLog(5, msg);
    }

    public static final void error(String msg) {
        INSTANCE.printLog(6, msg);
    }
}
