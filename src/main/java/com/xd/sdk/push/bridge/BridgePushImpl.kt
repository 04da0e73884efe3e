/*
 * Forwards bridge calls to XDGPush and converts each result into a JSON string for the
 * BridgeCallback. Permission results become a "success" flag. Incoming pushes become "title",
 * "body" and "extra". The companion returns the latest push data as JSON.
 */
package com.xd.sdk.push.bridge

import android.app.Activity
import androidx.annotation.Keep
import com.xd.sdk.enginebridge.IBridgeCallback
import com.xd.intl.common.utils.GsonUtils
import com.xd.intl.common.utils.XDLogger
import com.xd.sdk.push.XDGPush

@Keep
class BridgePushImpl : BridgePush {

    override fun requestPermission(activity: Activity?, callback: IBridgeCallback?) {
        // A null activity is reported as "success" false at once, and XDGPush is never asked.
        if (activity == null) {
            XDLogger.e("requestPermission error: param: activity can't be null")
            callback?.onResult(GsonUtils.obj2Json(mapOf("success" to false)))
            return
        }
        XDGPush.requestPermission(activity) { granted, error ->
            XDLogger.i("Request Push permission result: $granted")
            callback?.onResult(GsonUtils.obj2Json(mapOf("success" to granted)))
        }
    }

    override fun setPushCallback(callback: IBridgeCallback?) {
        // Null fields are replaced with an empty string or an empty map, so every push JSON
        // carries all three keys. With a null callback, pushes are still received but go nowhere.
        XDGPush.setPushCallback { title, body, extra ->
            callback?.onResult(
                GsonUtils.obj2Json(
                    mapOf(
                        "title" to (title ?: ""),
                        "body" to (body ?: ""),
                        "extra" to (extra ?: mapOf<String, Any?>())
                    )
                )
            )
        }
    }

    companion object {
        /**
         * H5用于获取最近一条推送原始数据
         * @return 最近一条推送原始数据
         */
        @JvmStatic
        fun getLatestPushData(): String {
            // Returns an empty string, not a JSON value, when there is no latest push data.
            return XDGPush.getLatestPushData()?.let { GsonUtils.obj2Json(it) } ?: ""
        }
    }

}
