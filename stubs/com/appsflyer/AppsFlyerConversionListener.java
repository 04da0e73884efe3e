package com.appsflyer;

import java.util.Map;

/**
 * Stand-in for the attribution SDK's (AppsFlyer) conversion listener, as the tree implements it.
 */
public interface AppsFlyerConversionListener {
    void onConversionDataSuccess(Map<String, Object> conversionData);

    void onConversionDataFail(String error);

    void onAppOpenAttribution(Map<String, String> attribution);

    void onAttributionFailure(String error);
}
