package com.xingin.xhssharesdk.callback;

/** Stand-in for the Xiaohongshu share SDK's result callback. */
public interface XhsShareCallback {
    void onSuccess(String sessionId);

    void onError(String sessionId, int errorCode, String errorMessage, Throwable throwable);

    void onError2(String sessionId, int newErrorCode, int oldErrorCode, String errorMsg, Throwable throwable);
}
