/*
 * Lazily created singleton for push state shared across the SDK. It grants or requests the
 * notification permission and routes a user callback to the push helper for the current region. It
 * also keeps the latest push payload read at app launch so it can be looked up later.
 */
package com.xd.sdk.push

import android.Manifest
import android.app.Activity
import android.os.Build
import com.xd.intl.common.callback.Callback
import com.xd.intl.common.utils.XDConfigManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.permission.XDPermissionManager
import com.xd.sdk.push.callback.XDGPushCallback
import com.xd.sdk.push.cn.utils.AliPushSDKHelper
import com.xd.sdk.push.global.utils.FcmHelper

internal class XDPushCore {
    companion object {
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { XDPushCore() }
    }

    /**
     * 申请通知权限
     */
    fun requestPermission(activity: Activity, callback: Callback<Boolean>) {
        // If the permission is already held, true is reported at once without prompting. On API 33
        // and above the result of the system prompt is passed through. Below API 33 this
        // permission needs no runtime grant, so true is reported.
        if(XDPermissionManager.checkPermission(activity,Manifest.permission.POST_NOTIFICATIONS)){
            callback.onCallback(true, null)
        }else{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Only the granted flag is forwarded; the permission and tag arguments are
                // ignored, and the error argument is always null.
                XDPermissionManager.requestPermission(activity,Manifest.permission.POST_NOTIFICATIONS){isGranted, permission, permissionTag ->
                        when(isGranted){
                            true->{
                                callback.onCallback(true, null)
                            }
                            false->{
                                callback.onCallback(false, null)
                            }
                        }
                }
            } else {
                XDLogger.w("Requesting notification permission is not required for Android versions below Tiramisu (API 33).")
                callback.onCallback(true, null)
            }
        }
    }

    /**
     * 设置通知结果回调
     */
    fun setPushCallback(callback: XDGPushCallback?) {
        // A null callback is logged and ignored, so any callback registered earlier with a helper
        // stays in place.
        if (callback == null) {
            XDLogger.w("setNotificationCallback failed: callback is null")
            return
        }
        runCatching {
            // CN region sends opened-notification events through the Ali helper, all other regions
            // through FCM. Exceptions during registration are caught and logged.
            if (XDConfigManager.getInstance().isRegionTypeCN()) {
                //国服使用阿里推送
                AliPushSDKHelper.setNotificationCallback { title, body, extraMap -> callback.onOpened(title, body, extraMap) }
            } else {
                FcmHelper.setNotificationCallback{ title, body, extraMap ->  callback.onOpened(title,body,extraMap) }
            }
        }.onFailure {
            XDLogger.w("setNotificationCallback failed: ${it.message}")
        }
    }

    /**
     * Written by LauncherPushDataParser when the launcher activity is created from a push; nothing
     * here clears it.
     */
    var latestPushData: Map<String, String>? = null
}
