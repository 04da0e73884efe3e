package com.xd.intl.account.log;

import com.xd.intl.common.utils.TDSLogger;

/**
 * Logs the steps of a sign-in under the "Authorization" tag.
 */
public class AuthorizationLogger {
    public static void i(String msg) {
        TDSLogger.i(msg, "Authorization");
    }
}
