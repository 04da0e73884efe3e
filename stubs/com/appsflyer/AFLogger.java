package com.appsflyer;

import android.util.Log;

/**
 * Stand-in for the attribution SDK's (AppsFlyer) logger, under the name this build's code calls.
 * Only the member the tree calls.
 */
public class AFLogger {
    public static void AFKeystoreWrapper(String message) {
        Log.i("AppsFlyer", message);
    }
}
