/*
 * Managers live in a static map until removed, and each holds at most one receiver, replaced by
 * every later register.
 */
package com.xd.sdk.core.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * In-process broadcasts by name: the one receiver registered under a name gets each code sent
 * there, with its data, on the sender's thread.
 */
public class SimpleLocalBroadcastManager {
    public interface BroadcastReceiver {
        void onReceive(int code, Map<String, Object> data);
    }

    private static final Map<String, SimpleLocalBroadcastManager> MANAGERS = new HashMap<>();

    private BroadcastReceiver receiver;

    public static synchronized SimpleLocalBroadcastManager getBroadCastManager(String name) {
        SimpleLocalBroadcastManager manager = MANAGERS.get(name);
        if (manager == null) {
            manager = new SimpleLocalBroadcastManager();
            MANAGERS.put(name, manager);
        }
        return manager;
    }

    /**
     * Holders of the removed manager can still send to it, but the next lookup by this name
     * creates a fresh manager with no receiver.
     */
    public static synchronized void removeBroadCastManager(String name) {
        MANAGERS.remove(name);
    }

    public void registerReceiver(BroadcastReceiver receiver) {
        this.receiver = receiver;
    }

    public void unRegisterReceiver() {
        receiver = null;
    }

    public void sendBroadcast(int code) {
        sendBroadcast(code, null);
    }

    @SuppressWarnings("unchecked")
    public void sendBroadcast(int code, Map<String, ?> data) {
        // Read once into a local, so an unregister on another thread between the check and the
        // call cannot make it null.
        BroadcastReceiver current = receiver;
        if (current != null) {
            current.onReceive(code, (Map<String, Object>) data);
        }
    }
}
