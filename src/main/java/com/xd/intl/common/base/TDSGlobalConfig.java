/*
 * Supplies orientation, language type and channel settings as plain values.
 */
package com.xd.intl.common.base;

public interface TDSGlobalConfig {
    int orientation();

    int langType();

    String channel();
}
