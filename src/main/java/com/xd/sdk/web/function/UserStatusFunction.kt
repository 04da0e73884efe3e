/*
 * Passes a user status code and message from the page to the "XDAccount" service's
 * "onUserStatusChanged" method. Each call forwards the status once, and the callback is never
 * called.
 */
package com.xd.sdk.web.function

import com.xd.sdk.core.isc.IscServiceManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.web.bridge.CallbackFunction
import com.xd.sdk.web.bridge.IBridgeWebView
import com.xd.sdk.web.bridge.IWebFunction
import org.json.JSONObject

class UserStatusFunction : IWebFunction {
    companion object {
        const val TAG = "registerUserStatusListener"
    }

    override fun handler(webView: IBridgeWebView, data: String, callbackFunction: CallbackFunction) {
        XDLogger.i("Web bridge callFunction name $name \n with data: $data ")
        runCatching {
            JSONObject(data)
        }.onSuccess {
            // optInt gives 0 when the key is missing or is not a number, so an absent status is
            // forwarded as 0.
            val userStatus = it.optInt("userStatus")
            val message = it.optString("message")
            // The inner runCatching logs a missing service or method as an error. Bad JSON fails
            // in the outer block, which has no failure handler, so it leaves no log.
            runCatching {
                IscServiceManager.getService("XDAccount")
                    .getMethod("onUserStatusChanged")
                    .call(userStatus, message)
            }.onFailure { throwable ->
                XDLogger.e("Failed to notify user status change: ${throwable.message}")
            }
        }
    }

    /**
     * The page calls this function under this name.
     */
    override fun getName(): String = TAG
}
