package com.appsflyer;

/**
 * Stand-in for the attribution SDK's (AppsFlyer) property store. Only the members the tree calls;
 * the dev key is null until the SDK's start stores it.
 */
public class AppsFlyerProperties {
    private static final AppsFlyerProperties instance = new AppsFlyerProperties();
    String devKey;

    public static AppsFlyerProperties getInstance() {
        return instance;
    }

    public String getDevKey() {
        return devKey;
    }
}
