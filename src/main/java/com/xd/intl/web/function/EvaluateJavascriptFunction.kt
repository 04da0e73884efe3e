/*
 * Handles the "evaluateJavascript" bridge call. It parses the incoming data string as JSON and
 * builds WebParams from the host activity and the JSON fields functionName, url and data. It
 * passes these to WebRequest.evalJavascript and sends that call's result back to the page as a
 * success response. A data string that is not valid JSON is answered with a failure carrying the
 * parse exception's message.
 */
package com.xd.intl.web.function

import android.app.Activity
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.web.WebRequest
import com.xd.sdk.web.bean.WebBridgeResponse
import com.xd.sdk.web.bean.WebParams
import com.xd.sdk.web.bridge.CallbackFunction
import com.xd.sdk.web.bridge.IBridgeWebView
import com.xd.sdk.web.bridge.IWebFunction
import org.json.JSONObject

internal class EvaluateJavascriptFunction : IWebFunction {

    override fun getName(): String = TAG

    companion object {
        /**
         * The same constant is returned by getName, so it is the name the bridge registers for
         * this function.
         */
        const val TAG = "evaluateJavascript"
    }

    override fun handler(
        webView: IBridgeWebView,
        data: String,
        callbackFunction: CallbackFunction
    ) {
        XDLogger.i("Web bridge callFunction name $name \n with data: $data ")
        // Only the JSON parse is guarded: onFailure sees just this result, so an exception thrown
        // inside the onSuccess block is not turned into a Failed response.
        runCatching {
            JSONObject(data)
        }.onSuccess {
            val activity: Activity? = webView.providerActivity()
            activity?.let { act ->
                val webParams = WebParams.newBuilder()
                    .activity(act)
                    .functionName(it.optString("functionName"))
                    .url(it.optString("url"))
                    .data(it.opt("data"))
                    .build()
                WebRequest.evalJavascript(webParams) { f ->
                    callbackFunction.callback(WebBridgeResponse.Success(data = f))
                }
            }
        }.onFailure { e ->
            callbackFunction.callback(
                WebBridgeResponse.Failed(msg = e.message ?: "error")
            )
        }
    }
}
