/*
 * Static push entry points that forward permission requests, the opened-notification callback and
 * cached launch push data to the shared XDPushCore instance.
 */
package com.xd.sdk.push

import android.app.Activity
import com.xd.intl.common.callback.Callback
import com.xd.sdk.push.callback.XDGPushCallback

object XDGPush {
    /**
     * 申请通知权限
     */
    @JvmStatic
    fun requestPermission(activity: Activity, callback: Callback<Boolean>) {
        XDPushCore.instance.requestPermission(activity, callback)
    }

    /**
     * 设置通知结果回调
     */
    @JvmStatic
    fun setPushCallback(callback: XDGPushCallback?) {
        XDPushCore.instance.setPushCallback(callback)
    }

    /**
     * Null until the launcher activity's push extras have been cached.
     */
    @JvmStatic
    fun getLatestPushData(): Map<String, String>? {
        return XDPushCore.instance.latestPushData
    }
}
