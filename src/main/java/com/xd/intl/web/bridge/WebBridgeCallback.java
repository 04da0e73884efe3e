/*
 * Single-method callback that receives bridge result data as a string.
 */
package com.xd.intl.web.bridge;

import androidx.annotation.NonNull;

public interface WebBridgeCallback {

    void callback(@NonNull String data);
}
