/*
 * Every call except getDeviceId only appends its arguments as one line to RECORD and to the log,
 * so no call changes state that another reads; getDeviceId makes a random UUID once and keeps it
 * in its own preferences file.
 */
package com.tds.tapdb.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the maker's game-analytics library (SDK 3 generation). Only the members the tree
 * calls. Nothing is sent anywhere: each call is recorded, one line a call, in {@link #RECORD}.
 */
public class TapDB {
    public static final List<String> RECORD = new ArrayList<>();

    private static synchronized void record(String line) {
        RECORD.add(line);
        Log.i("TapDB", line);
    }

    public static void init(Context context, String clientId, String channel, String gameVersion,
                            boolean isCN, JSONObject properties) {
        record("init " + clientId + " " + channel + " " + gameVersion + " " + isCN + " " + properties);
    }

    public static void setUser(String userId) {
        record("setUser " + userId);
    }

    public static void setUser(String userId, JSONObject properties) {
        record("setUser " + userId + " " + properties);
    }

    public static void trackEvent(String eventName, JSONObject properties) {
        record("trackEvent " + eventName + " " + properties);
    }

    public static void setServer(String server) {
        record("setServer " + server);
    }

    public static void setName(String name) {
        record("setName " + name);
    }

    public static void setLevel(int level) {
        record("setLevel " + level);
    }

    public static void onCharge(String orderId, String product, long amount, String currencyType, String payment) {
        record("onCharge " + orderId + " " + product + " " + amount + " " + currencyType + " " + payment);
    }

    public static void setCustomOAID(String oaid) {
        record("setCustomOAID " + oaid);
    }

    /** A device id made on first use and kept in the app's preferences. */
    public static synchronized String getDeviceId(Context context) {
        SharedPreferences sp = context.getSharedPreferences("tapdb_standin", Context.MODE_PRIVATE);
        String id = sp.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString("device_id", id).apply();
        }
        return id;
    }
}
