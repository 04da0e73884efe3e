/*
 * Handles the "auth" bridge call by resolving the payload's login entry type and passing it to the
 * XDAccount service's loginByType method. The XDGUser callback becomes a WebBridgeResponse for the
 * page. An exception while parsing or dispatching is returned as Failed with its message, or
 * "error" when it has none.
 */
package com.xd.intl.web.function

import com.tds.common.isc.IscServiceManager
import com.xd.intl.common.base.XDGError
import com.xd.sdk.common.bean.XDGUser
import com.xd.intl.common.callback.Callback
import com.xd.intl.common.entities.LoginEntryType
import com.xd.intl.common.utils.XDLogger
import com.xd.sdk.web.bean.WebBridgeResponse
import com.xd.sdk.web.bridge.CallbackFunction
import com.xd.sdk.web.bridge.IBridgeWebView
import com.xd.sdk.web.bridge.IWebFunction
import org.json.JSONObject

/**
 * @describe 第三方登录服务
 */
class ThirdLoginWebFunction : IWebFunction {
    override fun getName(): String = "auth"

    override fun handler(
        webView: IBridgeWebView,
        data: String,
        callbackFunction: CallbackFunction
    ) {
        XDLogger.i("Web bridge callFunction name $name \n with data: $data ")

        runCatching {
            val type = JSONObject(data).optString("loginEntryType")
            val loginEntryType = LoginEntryType.getLoginEntryTypeByName(type)
            IscServiceManager.service("XDAccount").method("loginByType").call(
                loginEntryType,
                object : Callback<XDGUser> {
                    override fun onCallback(t: XDGUser?, e: XDGError?) {
                        // The outcome depends only on the error, so with no error the user is sent
                        // as success data even when it is null.
                        if (e == null) {
                            callbackFunction.callback(
                                WebBridgeResponse.Success(data = t)
                            )
                        } else {
                            // On failure, the error object itself is the response data, and the
                            // message names the resolved entry type.
                            callbackFunction.callback(
                                WebBridgeResponse.Failed(
                                    error = e,
                                    msg = "auth by $loginEntryType failed"
                                )
                            )
                        }
                    }
                })
        }.onFailure {
            callbackFunction.callback(
                WebBridgeResponse.Failed(msg = it.message ?: "error")
            )
        }
    }
}
