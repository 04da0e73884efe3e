/*
 * Receives a bridge handler's string data through one onResult call.
 */
package com.xd.sdk.enginebridge;

public interface IBridgeCallback {
    void onResult(String data);
}
