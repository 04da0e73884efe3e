/*
 * Wraps one private SharedPreferences file of the Application, chosen by name, with plain getters
 * and setters.
 */
package com.xd.sdk.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * A named SharedPreferences store of the application.
 */
public class SP {
    private final SharedPreferences preferences;

    private SP(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * Needs LifeUtil.init to have run, since getApp throws before then.
     */
    public static SP getSP(String name) {
        return new SP(LifeUtil.getApp().getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // put is seen by the next get.
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public Map<String, ?> getAll() {
        return preferences.getAll();
    }

    public void clear() {
        preferences.edit().clear().apply();
    }
}
