package com.taptap.sdk.tracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the maker's SDK 3 login tracker. Only the members the tree calls; nothing is sent
 * anywhere: each call is recorded in {@link #RECORD}.
 */
public class TapTapLoginTrackerHelper {
    public static final List<String> RECORD = new ArrayList<>();

    public static synchronized void authorizationOpen(String type) {
        RECORD.add("authorizationOpen " + type);
    }

    public static synchronized void authorizationBack() {
        RECORD.add("authorizationBack");
    }
}
