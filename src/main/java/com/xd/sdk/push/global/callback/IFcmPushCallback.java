/*
 * Called when a push is opened; title, body and extras may be null.
 */
package com.xd.sdk.push.global.callback;

import androidx.annotation.Nullable;

import java.util.Map;

public interface IFcmPushCallback {
    void onOpened(@Nullable String title,@Nullable String body, @Nullable Map<String, String> extraMap);
}
