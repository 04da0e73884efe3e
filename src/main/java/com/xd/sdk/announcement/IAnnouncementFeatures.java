/*
 * Contract for announcement features: opening the announcement page from a config, and asking
 * asynchronously whether unread announcements exist, with the answer given through a Boolean
 * callback.
 */
package com.xd.sdk.announcement;

import android.app.Activity;

import com.xd.sdk.announcement.domain.model.AnnouncementConfig;
import com.xd.intl.common.callback.Callback;
import com.xd.intl.common.callback.WebActionCallback;

/**
 * 公告组件对外公开的 Feature 能力接口。
 */
public interface IAnnouncementFeatures {
    void openPage(Activity activity, AnnouncementConfig config, WebActionCallback callback);

    void requestUnread(Activity activity, AnnouncementConfig config, Callback<Boolean> callback);
}
