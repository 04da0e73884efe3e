package com.xd.sdk.web.function

import com.xd.intl.common.entities.LoginEntryType
import com.xd.sdk.core.isc.IscServiceManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.web.bean.WebBridgeResponse
import com.xd.sdk.web.bridge.CallbackFunction
import com.xd.sdk.web.bridge.IBridgeWebView
import com.xd.sdk.web.bridge.IWebFunction
import org.json.JSONObject

/**
 * 使用Activity调用的WebFunction
 */
class ThirdLoginWebFunction : IWebFunction {

    override fun handler(webView: IBridgeWebView, data: String, callbackFunction: CallbackFunction) {
        XDLogger.i("Web bridge callFunction name $name \n with data: $data ")

        // Any failure before loginByType is called (no activity, bad JSON, service lookup) reaches
        // the page as Failed, using "error" when the throwable has no message.
        runCatching {
            // Throwing here routes a missing activity into onFailure, so the page still gets a
            // response.
            val activity = webView.providerActivity() ?: throw IllegalStateException("activity is null")
            val method = JSONObject(data).optString("loginEntryType").let { LoginEntryType.getLoginEntryTypeByName(it) }
            // The page's callback is answered only from the login result, converted with the
            // resolved entry type.
            IscServiceManager.getService("XDAccount").getMethod("loginByType").call(activity, method) { result ->
                callbackFunction.callback(result.toWebResponse(method))
            }
        }.onFailure { throwable ->
            callbackFunction.callback(WebBridgeResponse.Failed(message = (throwable.message ?: "error")))
        }
    }

    override val name: String
        get() = "auth"
}
