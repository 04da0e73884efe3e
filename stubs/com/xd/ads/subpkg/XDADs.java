/*
 * Stand-in for the ads helper library (com.xd.ads.subpkg, not in the tree) that passes a game's
 * register, login, purchase and custom actions to the ad platforms. Only the members the tree
 * calls. It keeps the config it was started with and records each action it is given, in order.
 * Here no ad platform attributed the install, so the channel and the click id are null.
 */
package com.xd.ads.subpkg;

import android.content.Context;
import android.util.Log;

import com.xd.ads.subpkg.constant.XDADsActionType;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class XDADs {
    private static final String TAG = "XDADs";
    private static final List<String> ACTIONS = new CopyOnWriteArrayList<>();
    private static JSONObject config;
    private static boolean debuggable;

    private XDADs() {
    }

    public static void init(Context context, JSONObject params) {
        config = params;
        Log.i(TAG, "init " + params);
    }

    public static void logCustomAction(String name, String params) {
        record(name, params);
    }

    public static void logPredefinedAction(XDADsActionType type, String params) {
        record(type.name(), params);
    }

    public static String getChannelName(Context context) {
        return null;
    }

    public static String getClickId(Context context) {
        return null;
    }

    public static void setDebuggable(boolean enable) {
        debuggable = enable;
    }

    /** Each recorded action as "name params". */
    public static List<String> getRecordedActions() {
        return ACTIONS;
    }

    private static void record(String name, String params) {
        ACTIONS.add(name + " " + params);
        if (debuggable) {
            Log.d(TAG, name + " " + params + " config=" + config);
        }
    }
}
