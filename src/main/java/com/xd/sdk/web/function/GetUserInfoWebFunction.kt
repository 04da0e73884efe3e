/*
 * Bridge handler that returns the current user to the web page through the callback, getting it
 * from the XDAccount service via IscServiceManager. Each path sends one response: failure when the
 * SDK is not initialized, when no user is logged in, or when the lookup throws; otherwise success
 * carries the user object.
 */
package com.xd.sdk.web.function

import com.xd.sdk.common.bean.XDGUser
import com.xd.sdk.core.isc.IscServiceManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.web.bean.WebBridgeResponse
import com.xd.sdk.web.bridge.CallbackFunction
import com.xd.sdk.web.bridge.IBridgeWebView
import com.xd.sdk.web.bridge.IWebFunction
import com.xd.sdk.common.XDGCommon

/**
 * @Description: 获取用户信息
 */
internal class GetUserInfoWebFunction : IWebFunction {
    override fun getName(): String {
        return "getUserInfo"
    }

    override fun handler(webView: IBridgeWebView, data: String, callbackFunction: CallbackFunction) {
        XDLogger.i("Web bridge callFunction name ${getName()} \n with data: $data ")
        if (!XDGCommon.isInitialized()) {
            callbackFunction.callback(WebBridgeResponse.Failed(null, msg = "sdk not initialized"))
            return
        }
        runCatching {
            // runCatching catches any exception from the service lookup, the method call or the
            // cast, including a non-XDGUser result, and reports it through onFailure with its
            // message.
            IscServiceManager.getService("XDAccount").getMethod("getCurrentUser").call() as XDGUser?
        }.onSuccess { user ->
            if (user != null) {
                callbackFunction.callback(WebBridgeResponse.Success(data = user))
            } else {
                callbackFunction.callback(WebBridgeResponse.Failed(msg = "getUserInfo failed: not logged in"))
            }
        }.onFailure {
            callbackFunction.callback(
                WebBridgeResponse.Failed(msg = (it.message ?: "getUserInfo failed"))
            )
        }
    }
}
