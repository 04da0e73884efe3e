package com.appsflyer;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the attribution SDK's (AppsFlyer) entry point. Only the members the tree calls.
 * Nothing is sent anywhere: each call is recorded, one line a call, in {@link #RECORD}. The device's
 * id is made once per process.
 */
public class AppsFlyerLib {
    public static final List<String> RECORD = new ArrayList<>();
    private static final AppsFlyerLib instance = new AppsFlyerLib();
    private final String uid = UUID.randomUUID().toString();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    private static synchronized void record(String line) {
        RECORD.add(line);
        Log.i("AppsFlyer", line);
    }

    public void setDebugLog(boolean debug) {
        record("setDebugLog " + debug);
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        AppsFlyerProperties.getInstance().devKey = devKey;
        record("init " + devKey);
        return this;
    }

    public void start(Activity activity) {
        record("start " + AppsFlyerProperties.getInstance().devKey);
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        record("logEvent " + eventName + " " + eventValues);
    }

    public String getAppsFlyerUID(Context context) {
        return uid;
    }

    public void setCustomerUserId(String id) {
        record("setCustomerUserId " + id);
    }

    /** The push token handed over for uninstall tracking. */
    public void updateServerUninstallToken(Context context, String token) {
        record("updateServerUninstallToken " + token);
    }
}
