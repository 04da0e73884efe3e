package com.tapsdk.moment.utils;

import java.util.Map;

/**
 * Stand-in for the moment library's in-process broadcasts (not in the tree): each action goes to
 * the receiver registered under that name with the program's com.xd.sdk.core.utils.SimpleLocalBroadcastManager.
 */
public class SimpleLocalBroadcastManager {
    private static final SimpleLocalBroadcastManager INSTANCE = new SimpleLocalBroadcastManager();

    public static SimpleLocalBroadcastManager getInstance() {
        return INSTANCE;
    }

    public void sendBroadcast(String action) {
        sendBroadcast(action, null);
    }

    public void sendBroadcast(String action, Map<String, String> data) {
        com.xd.sdk.core.utils.SimpleLocalBroadcastManager.getBroadCastManager(action).sendBroadcast(0, data);
    }
}
