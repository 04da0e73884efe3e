/*
 * Static entry point for announcements that checks the activity and then forwards each call
 * unchanged to the shared XDAnnouncementCore instance obtained through its Companion. A null
 * activity stops the call before the core is reached.
 */
package com.xd.sdk.announcement;

import android.app.Activity;

import com.xd.sdk.announcement.domain.model.AnnouncementConfig;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.callback.Callback;
import com.xd.intl.common.callback.WebActionCallback;
import com.xd.sdk.core.log.XDLogger;

/**
 * 对外暴露层，负责外部调用入口并下沉到 core feature。
 */
public final class XDGAnnouncement {

    public static final XDGAnnouncement INSTANCE = new XDGAnnouncement();

    private XDGAnnouncement() {}

    public static final void openPage(Activity activity, AnnouncementConfig config, WebActionCallback callback) {
        // With no activity, only an error is logged and the method returns; the web action
        // callback is not invoked.
        if (activity == null) {
            XDLogger.e("openAnnouncementPage Failed: activity is null");
            return;
        }
        XDAnnouncementCore.Companion.getInstance().openPage(activity, config, callback);
    }

    public static final void requestUnread(Activity activity, AnnouncementConfig config, Callback<Boolean> callback) {
        if (activity == null) {
            XDLogger.e("requestAnnouncementUnread Failed: activity is null");
            // The callback may be null, so the failure is reported only when a callback was
            // supplied, as false plus an XDGError.
            if (callback != null) {
                callback.onCallback(false, new XDGError(60020, "activity is null"));
            }
            return;
        }
        XDAnnouncementCore.Companion.getInstance().requestUnread(activity, config, callback);
    }
}
