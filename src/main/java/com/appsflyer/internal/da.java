package com.appsflyer.internal;

/**
 * The host prefix is placed directly before "app." with no separator added.
 */
public final class da {
    /** HTTPS URL format taking a host prefix and a domain. */
    public static String AFKeystoreWrapper = "https://%sapp.%s";
}
