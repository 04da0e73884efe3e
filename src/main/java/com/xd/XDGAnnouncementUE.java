/*
 * Opens the announcement page and queries for unread announcements on behalf of native callers.
 * Each request builds an AnnouncementConfig from the server code, the channel and a JSON string of
 * extra values. Both entry points parse extraJson into a Map with GsonUtils inside the action
 * handed to XDGThreadHelper.runOnMainThread. They then call XDGAnnouncement with a callback that
 * relays results to the native methods, carrying the original callbackId so results match their
 * requests.
 */
package com.xd;

import android.app.Activity;

import com.xd.sdk.announcement.XDGAnnouncement;
import com.xd.sdk.announcement.domain.model.AnnouncementConfig;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.callback.Callback;
import com.xd.intl.common.callback.WebActionCallback;
import com.xd.sdk.core.utils.GsonUtils;

import java.util.Map;

/**
 * 公告模块
 */
public class XDGAnnouncementUE {

    private static final String TAG = XDGAnnouncementUE.class.getSimpleName();

    public static void openPage(Activity activity, String serverCode, String channel, String extraJson, int callbackId) {
        XDGThreadHelper.runOnMainThread(() -> {
            // Parsing happens inside the queued action, so a parse problem surfaces there rather
            // than in the caller of openPage.
            Map extra = GsonUtils.json2Obj(extraJson, Map.class);
            XDGAnnouncement.openPage(activity, AnnouncementConfig.newBuilder()
                    .setServerCode(serverCode)
                    .setChannel(channel)
                    .setExtra(extra)
                    .build(), new WebActionCallback() {
                @Override
                public void onAction(int actionCode, Map<String, ?> params) {
                    // Every action the page reports is forwarded with the original callbackId, and
                    // params goes through as a Java Map object, not as JSON.
                    onPageAction(actionCode, params, callbackId);
                }
            });
        });
    }

    public static void requestUnread(Activity activity, String serverCode, String channel, String extraJson, int callbackId) {
        XDGThreadHelper.runOnMainThread(() -> {
            Map extra = GsonUtils.json2Obj(extraJson, Map.class);
            XDGAnnouncement.requestUnread(activity, AnnouncementConfig.newBuilder()
                    .setServerCode(serverCode)
                    .setChannel(channel)
                    .setExtra(extra)
                    .build(), new Callback<Boolean>() {
                @Override
                public void onCallback(Boolean unread, XDGError error) {
                    // A non-null error takes precedence, so the unread flag is ignored whenever
                    // the SDK reports a failure.
                    if (error != null) {
                        onUnreadFail(error,callbackId);
                    }else{
                        // A null Boolean from the SDK is reported as false, so native code always
                        // receives a primitive flag.
                        onUnreadSuccess(unread != null && unread,callbackId);
                    }
                }
            });
        });
    }

    public native static void onPageAction(int action, Object params, int callbackId);

    public native static void onUnreadSuccess(boolean unread, int callbackId);

    public native static void onUnreadFail(Object error, int callbackId);
}
