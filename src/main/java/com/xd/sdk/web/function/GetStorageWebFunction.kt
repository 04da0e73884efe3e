/*
 * Serves the "get" bridge call. It reads a string from the "web_bridge_sp" store obtained through
 * SP.getSP, using the JSON field "key" as the lookup key, and returns it under "value". A data
 * string that is not valid JSON gets a Failed response with the parse error message.
 */
package com.xd.sdk.web.function

import com.xd.sdk.core.utils.SP
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.web.bean.WebBridgeResponse
import com.xd.sdk.web.bridge.CallbackFunction
import com.xd.sdk.web.bridge.IBridgeWebView
import com.xd.sdk.web.bridge.IWebFunction
import org.json.JSONObject

internal class GetStorageWebFunction: IWebFunction  {
    override fun getName(): String = "get"

    override fun handler(
        webView: IBridgeWebView,
        data: String,
        callbackFunction: CallbackFunction
    ) {
        XDLogger.i("Web bridge callFunction name $name \n with data: $data ")
        runCatching {
            JSONObject(data)
        }.onSuccess {
            // Missing key or defaultValue fields become empty strings through optString.
            val key: String = it.optString("key")
            val defaultValue: String = it.optString("defaultValue")
            // Yields defaultValue when the store has no entry for the key.
            val value: String? = SP.getSP("web_bridge_sp").getString(key, defaultValue)
            callbackFunction.callback(WebBridgeResponse.Success(data = mapOf("value" to value)))
        }.onFailure { e ->
            callbackFunction.callback(
                WebBridgeResponse.Failed(msg = e.message ?: "error")
            )
        }
    }

}
