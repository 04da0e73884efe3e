package com.appsflyer;

import android.content.Context;

/**
 * Stand-in for the attribution SDK's (AppsFlyer) entry object. Only the members the tree calls; the
 * push token handed over for uninstall tracking is kept.
 */
public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();
    String uninstallToken;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void updateServerUninstallToken(Context context, String token) {
        uninstallToken = token;
    }
}
