package com.xd.intl.web.function

import com.xd.sdk.core.utils.SP
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.web.bean.WebBridgeResponse
import com.xd.intl.web.bridge.CallbackFunction
import com.xd.intl.web.bridge.IBridgeWebView
import com.xd.intl.web.bridge.IWebFunction
import org.json.JSONObject

internal class GetStorageWebFunction: IWebFunction  {
    override val name: String
        get() = "get"

    override fun handler(
        webView: IBridgeWebView,
        data: String,
        callbackFunction: CallbackFunction
    ) {
        XDLogger.i("Web bridge callFunction name $name \n with data: $data ")
        runCatching {
            JSONObject(data)
        }.onSuccess {
            val key: String = it.optString("key")
            val defaultValue: String = it.optString("defaultValue")
            val value: String? = SP.getSP("web_bridge_sp").getString(key, defaultValue)
            callbackFunction.callback(WebBridgeResponse.Success(result = mapOf("value" to value)))
        }.onFailure { e ->
            callbackFunction.callback(
                WebBridgeResponse.Failed(reason = e.message ?: "error")
            )
        }
    }

}
