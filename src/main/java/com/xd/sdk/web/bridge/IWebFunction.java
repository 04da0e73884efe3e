/*
 * A named bridge handler that receives the web view, request data and a reply callback.
 */
package com.xd.sdk.web.bridge;

public interface IWebFunction {

    String getName();

    void handler(IBridgeWebView iBridgeWebView, String data, CallbackFunction callback);
}
