package com.twitter.sdk.android.core;

/** Stand-in for Twitter Kit's logger at a log level. */
public class DefaultLogger {
    public final int logLevel;

    public DefaultLogger(int logLevel) {
        this.logLevel = logLevel;
    }
}
