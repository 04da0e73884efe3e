package com.xd.sdk.core.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * In-process result channels, one manager per name. Each manager holds at most one receiver, and a
 * broadcast reaches it at once on the sending thread; with no receiver it is dropped.
 */
public class SimpleLocalBroadcastManager {
    private static final Map<String, SimpleLocalBroadcastManager> managers = new HashMap<>();

    private BroadcastReceiver receiver;

    public interface BroadcastReceiver {
        void onReceive(int resultCode, Map<String, Object> params);
    }

    public static synchronized SimpleLocalBroadcastManager getBroadCastManager(String name) {
        SimpleLocalBroadcastManager manager = managers.get(name);
        if (manager == null) {
            manager = new SimpleLocalBroadcastManager();
            managers.put(name, manager);
        }
        return manager;
    }

    public static synchronized void removeBroadCastManager(String name) {
        managers.remove(name);
    }

    public synchronized void registerReceiver(BroadcastReceiver receiver) {
        this.receiver = receiver;
    }

    public synchronized void unRegisterReceiver() {
        receiver = null;
    }

    public void sendBroadcast(int resultCode) {
        sendBroadcast(resultCode, null);
    }

    public void sendBroadcast(int resultCode, Map<String, Object> params) {
        BroadcastReceiver current;
        synchronized (this) {
            current = receiver;
        }
        if (current != null) {
            current.onReceive(resultCode, params);
        }
    }
}
