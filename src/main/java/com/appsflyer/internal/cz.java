package com.appsflyer.internal;

/**
 * Simple mutable value container.
 */
public final class cz {
    /**
     * Public and unset by default, so readers must expect null.
     */
    public String valueOf;
}
