package com.facebook;

import android.content.Context;

/** Stand-in for the Facebook SDK's set-up: keeps the app id and client token. */
public class FacebookSdk {
    private static boolean initialized;
    private static String applicationId;
    private static String clientToken;

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    public static void setClientToken(String token) {
        clientToken = token;
    }

    public static void sdkInitialize(Context context) {
        initialized = applicationId != null && clientToken != null;
    }

    public static void setAutoLogAppEventsEnabled(boolean enabled) {
    }

    public static void setAdvertiserIDCollectionEnabled(boolean enabled) {
    }

    public static void fullyInitialize() {
    }
}
