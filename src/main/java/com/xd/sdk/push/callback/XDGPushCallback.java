package com.xd.sdk.push.callback;

import androidx.annotation.Nullable;

import java.util.Map;

/**
 * Called when a push is opened; title, body and extras may be null.
 */
public interface XDGPushCallback {
    void onOpened(@Nullable String title, @Nullable String body, @Nullable Map<String, String> extraMap);
}
