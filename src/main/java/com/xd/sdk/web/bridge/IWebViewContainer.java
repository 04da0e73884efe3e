/*
 * Container that receives a script together with its JSON data from the bridge.
 */
package com.xd.sdk.web.bridge;

import org.json.JSONObject;

public interface IWebViewContainer {

    void providerJsBridgeData(String script, JSONObject jsonData);
}
