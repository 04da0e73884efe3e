package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for Firebase Analytics. Only the members the tree calls. Nothing is sent anywhere: each
 * event is recorded, one line an event, in {@link #RECORD}. The app instance id is made once per
 * process.
 */
public class FirebaseAnalytics {
    public static final List<String> RECORD = new ArrayList<>();
    private static final FirebaseAnalytics instance = new FirebaseAnalytics();
    private final String appInstanceId = UUID.randomUUID().toString().replace("-", "");

    public static final class Event {
        public static final String LEVEL_UP = "level_up";
        public static final String TUTORIAL_COMPLETE = "tutorial_complete";
        public static final String PURCHASE = "purchase";
    }

    public static final class Param {
        public static final String LEVEL = "level";
        public static final String TRANSACTION_ID = "transaction_id";
        public static final String ITEM_ID = "item_id";
        public static final String PRICE = "price";
        public static final String CURRENCY = "currency";
        public static final String QUANTITY = "quantity";
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    public Task<String> getAppInstanceId() {
        return new Task<>(appInstanceId, null, false);
    }

    public void logEvent(String name, Bundle params) {
        synchronized (RECORD) {
            RECORD.add("logEvent " + name + " " + params);
        }
        Log.i("FirebaseAnalytics", "logEvent " + name + " " + params);
    }
}
