package com.xd.sdk.sharing.callback;

/**
 * The caller's share result: sent, cancelled, or failed with a code (-1 bad config or params,
 * -3 app not installed, -4 SDK failure) and a message.
 */
public interface XDGShareCallback {
    void onSuccess();

    void onCancel();

    void onFailed(int code, String message);
}
