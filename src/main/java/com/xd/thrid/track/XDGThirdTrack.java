/*
 * Public static entry point for third-party tracking. Each method looks up
 * AbsThirdTrackLib.getInstance() anew on every call and forwards its arguments unchanged,
 * returning whatever that instance returns. Callers need no reference to the core class, and all
 * behaviour lives in the implementation.
 */
package com.xd.thrid.track;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

public class XDGThirdTrack {
    /**
     * 获取 AppsFlyer UID
     */
    public static String getAppsFlyerUID(Context context) {
        return AbsThirdTrackLib.getInstance().getAppsFlyerUID(context);
    }

    /**
     * 获取 FUID
     */
    public static String getFirebaseAppInstanceId() {
        return AbsThirdTrackLib.getInstance().getFirebaseAppInstanceId();
    }

    /**
     * 提供 XD SDK 初始化 第三方投放服务能力
     */
    public static void init(Activity activity) {
        AbsThirdTrackLib.getInstance().init(activity);
    }

    /**
     * 设置第三方CustomerUserID
     */
    public static void setAFCustomerId(String uid) {
        AbsThirdTrackLib.getInstance().setAFCustomerId(uid);
    }

    /**
     * 处理发送第三方事件
     * @param eventName              事件名
     * @param eventValue             事件参数
     */
    public static void trackThirdEvent(String eventName, Map<String, Object> eventValue) {
        // The event map is passed through as given, so null handling and value types are left to
        // the implementation.
        AbsThirdTrackLib.getInstance().trackThirdEvent(eventName, eventValue);
    }
}
