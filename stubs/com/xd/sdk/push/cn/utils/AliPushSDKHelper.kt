// Stand-in for the CN push module's helper over the cloud push SDK used in mainland China (neither
// is in the tree). Only the members the tree calls; the push service is present: init registers
// the device once with an id made then and kept, registration answers that id, and the callback
// for opened notifications is kept.
package com.xd.sdk.push.cn.utils

import android.content.Context
import io.reactivex.Single
import java.util.UUID

object AliPushSDKHelper {
    private var deviceId: String? = null
    private var notificationCallback: ((String?, String?, Map<String, String>?) -> Unit)? = null

    @Synchronized
    fun init(context: Context) {
        if (deviceId == null) deviceId = "ali-${context.packageName}-${UUID.randomUUID()}"
    }

    fun registerPush(context: Context): Single<String> = Single.fromCallable {
        init(context)
        deviceId!!
    }

    fun setNotificationCallback(callback: (String?, String?, Map<String, String>?) -> Unit) {
        notificationCallback = callback
    }
}
