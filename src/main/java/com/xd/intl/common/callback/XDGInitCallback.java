/*
 * Reports the outcome of initialization as a boolean status plus an error message.
 */
package com.xd.intl.common.callback;

public interface XDGInitCallback {
    void initCallback(final boolean status, final String errorMessage);
}
