/*
 * Single-method callback that receives bridge result data as a string.
 */
package com.xd.intl.web.bridge;

import V1.NonNull;

public interface WebBridgeCallback {

    void callback(@NonNull String data);
}
