/*
 * Single-method callback that passes string data back across the bridge.
 */
package com.xd.sdk.web.bridge;

public interface WebBridgeCallback {

    void callback(String data);


}
