package com.xingin.xhssharesdk.core;

import android.content.Context;

import com.xingin.xhssharesdk.callback.XhsShareCallback;
import com.xingin.xhssharesdk.callback.XhsShareRegisterCallback;
import com.xingin.xhssharesdk.model.config.XhsShareGlobalConfig;
import com.xingin.xhssharesdk.model.sharedata.XhsNote;

/**
 * Stand-in for the Xiaohongshu share SDK, on a device where the app is installed: registering
 * succeeds, and the app accepts each note and reports it sent to the share callback.
 */
public class XhsShareSdk {
    private static XhsShareCallback shareCallback;
    private static int sessions;

    public static void setShareCallback(XhsShareCallback callback) {
        shareCallback = callback;
    }

    public static void registerApp(Context context, String appId, XhsShareGlobalConfig config,
                                   XhsShareRegisterCallback callback) {
        callback.onSuccess();
    }

    public static String shareNote(Context context, XhsNote note) {
        String sessionId = "xhs-session-" + (++sessions);
        if (shareCallback != null) {
            shareCallback.onSuccess(sessionId);
        }
        return sessionId;
    }
}
