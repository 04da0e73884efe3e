/*
 * Hands JSON data, keyed by bridge function name, to a web view.
 */
package com.xd.intl.web.bridge;

import androidx.annotation.NonNull;

import org.json.JSONObject;

public interface IWebViewController {


    void providerJsBridgeData(@NonNull String functionName, @NonNull JSONObject data);
}
