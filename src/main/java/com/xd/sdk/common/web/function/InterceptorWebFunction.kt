package com.xd.sdk.common.web.function

import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.enginebridge.BridgeExtension
import com.xd.sdk.enginebridge.BridgeResult
import com.xd.sdk.web.bean.WebBridgeResponse
import com.xd.sdk.web.bridge.CallbackFunction
import com.xd.sdk.web.bridge.IBridgeWebView
import com.xd.sdk.web.bridge.IWebFunction
import org.json.JSONObject

/**
 * The common bridge module's web function "interceptor": the game intercepts a page's call. The
 * page names the game's function ("functionName") and its "data"; the call goes to the engine
 * through BridgeExtension.callEngineFunction, and the engine's answer goes back to the page.
 */
class InterceptorWebFunction : IWebFunction {

    override fun getName(): String = "interceptor"

    override fun handler(webView: IBridgeWebView, data: String, callbackFunction: CallbackFunction) {
        XDLogger.i("Web bridge callFunction name $name \n with data: $data ")
        runCatching {
            JSONObject(data)
        }.onSuccess { json ->
            BridgeExtension.callEngineFunction(json.optString("functionName"), json.opt("data")?.toString(), true) { result ->
                // The bridge answers a call that reached no engine with a BridgeResult error.
                val error = runCatching { JSONObject(result) }.getOrNull()
                    ?.takeIf { it.optInt("code") == BridgeResult.RESULT_ERROR && it.has("callbackId") }
                callbackFunction.callback(
                    if (error != null) WebBridgeResponse.Failed(msg = error.optString("message"))
                    else WebBridgeResponse.Success(data = result)
                )
            }
        }.onFailure { e ->
            callbackFunction.callback(WebBridgeResponse.Failed(msg = e.message ?: "error"))
        }
    }
}
