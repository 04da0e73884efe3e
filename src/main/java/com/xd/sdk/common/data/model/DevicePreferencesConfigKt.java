/*
 * String constants naming the two push provider types, ALI and FIREBASE.
 */
package com.xd.sdk.common.data.model;

public final class DevicePreferencesConfigKt {
    public static final String PUSH_TYPE_ALI = "ALI";
    public static final String PUSH_TYPE_FIREBASE = "FIREBASE";
}
