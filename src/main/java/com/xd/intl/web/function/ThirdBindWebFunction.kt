/*
 * Handles the page's "bind" bridge call by reading a login entry type name from the JSON payload,
 * resolving it to a LoginEntryType and calling the XDAccount service's bindByType through
 * IscServiceManager. The service's Boolean result is turned into a WebBridgeResponse and sent back
 * through the CallbackFunction. An exception while parsing or dispatching is reported as a
 * failure.
 */
package com.xd.intl.web.function

import com.tds.common.isc.IscServiceManager
import com.xd.intl.common.base.XDGError
import com.xd.intl.common.callback.Callback
import com.xd.intl.common.entities.LoginEntryType
import com.xd.intl.common.utils.XDLogger
import com.xd.sdk.web.bean.WebBridgeResponse
import com.xd.sdk.web.bridge.CallbackFunction
import com.xd.sdk.web.bridge.IBridgeWebView
import com.xd.sdk.web.bridge.IWebFunction
import org.json.JSONObject

/**
 * @describe 第三方账号绑定服务
 */
class ThirdBindWebFunction : IWebFunction {
    override fun getName(): String = "bind"

    override fun handler(
        webView: IBridgeWebView,
        data: String,
        callbackFunction: CallbackFunction
    ) {
        XDLogger.i("Web bridge callFunction name $name \n with data: $data ")

        runCatching {
            // optString returns an empty string when the key is absent, so a missing type still
            // reaches the lookup instead of throwing here.
            val type = JSONObject(data).optString("loginEntryType")
            val t = LoginEntryType.getLoginEntryTypeByName(type)
            IscServiceManager.service("XDAccount").method("bindByType").call(
                t,
                object : Callback<Boolean> {
                    override fun onCallback(t: Boolean?, e: XDGError?) {
                        // Only an explicit true counts as success. A false or null result becomes
                        // Failed, which echoes that value in the data and prefers the service
                        // error's message.
                        callbackFunction.callback(
                            if (t == true) WebBridgeResponse.Success(
                                data = (mapOf("success" to t))
                            )
                            else
                                WebBridgeResponse.Failed(
                                    error = mapOf("success" to t),
                                    msg = e?.message ?: "bind failed"
                                )
                        )
                    }
                })
        }.onFailure {
            callbackFunction.callback(
                WebBridgeResponse.Failed(
                    msg = it.message ?: "bind failed",
                    error = mapOf("success" to false)
                )
            )
        }
    }
}
