/*
 * Bridge handler that shows or hides the shared loading toast on the WebView's activity, based on
 * the show and duration fields of a JSON payload. Unparsable payloads are silently ignored, and no
 * reply is sent through the callback.
 */
package com.xd.intl.web.function

import com.xd.intl.common.utils.XDLogger
import com.xd.intl.common.widget.TDSToastManager
import com.xd.sdk.web.bridge.CallbackFunction
import com.xd.sdk.web.bridge.IBridgeWebView
import com.xd.sdk.web.bridge.IWebFunction

import org.json.JSONObject

internal class LoadingWebFunction : IWebFunction {
    override fun getName(): String {
        return "loading"
    }

    override fun handler(webView: IBridgeWebView, data: String, callbackFunction: CallbackFunction) {
        XDLogger.i("Web bridge callFunction name ${getName()} \n with data: $data ")
        runCatching { JSONObject(data) }.getOrNull()?.let { json ->
            val show = json.optBoolean("show")
            // duration is given in seconds
            val duration = json.optInt("duration", -1)
            if (show) {
                // Seconds are converted to milliseconds, so 3 becomes 3000. A missing duration
                // (read as -1), zero or a negative value falls back to the overload without a
                // duration.
                if (duration > 0) {
                    TDSToastManager.instance().showLoading(webView.providerActivity(), duration.toInt() * 1000)
                } else {
                    TDSToastManager.instance().showLoading(webView.providerActivity())
                }
            } else {
                TDSToastManager.instance().dismiss()
            }
        }
    }
}
