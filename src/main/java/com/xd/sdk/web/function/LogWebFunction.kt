/*
 * Writes a message from a web page into the SDK log at the level the page names.
 */
package com.xd.sdk.web.function

import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.web.bridge.CallbackFunction
import com.xd.sdk.web.bridge.IBridgeWebView
import com.xd.sdk.web.bridge.IWebFunction
import org.json.JSONObject

internal class LogWebFunction : IWebFunction {
    override fun getName(): String {
        return "log"
    }

    override fun handler(
        webView: IBridgeWebView,
        data: String,
        callbackFunction: CallbackFunction
    ) {
        XDLogger.i("Web bridge callFunction name $name \n with data: $data ")
        runCatching { JSONObject(data) }
            .onSuccess { jsonObject ->
                val logLevel = jsonObject.optString("logLevel")
                // A missing text logs an empty string.
                val text = jsonObject.optString("text")
                // The match is exact and case-sensitive. Only "DEBUG" and "WARN" choose their own
                // levels. Anything else, such as "debug", "INFO" or a missing logLevel, is logged
                // as an error.
                when (logLevel) {
                    "DEBUG" -> {
                        XDLogger.d(text)
                    }
                    "WARN" -> {
                        XDLogger.w(text)
                    }
                    else -> {
                        XDLogger.e(text)
                    }
                }
            }
    }
}
