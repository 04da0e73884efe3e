/*
 * Bridge handler that forwards a web page's log text to XDLogger at the level named in the JSON
 * payload; unparsable payloads are dropped.
 */
package com.xd.intl.web.function

import com.xd.intl.common.utils.XDLogger
import com.xd.sdk.web.bridge.CallbackFunction
import com.xd.sdk.web.bridge.IBridgeWebView
import com.xd.sdk.web.bridge.IWebFunction

import org.json.JSONObject

internal class LogWebFunction: IWebFunction {
    override fun getName(): String {
        return "log"
    }

    override fun handler(webView: IBridgeWebView, data: String, callbackFunction: CallbackFunction) {
        XDLogger.i("Web bridge callFunction name ${getName()} \n with data: $data ")
        runCatching { JSONObject(data) }.getOrNull()?.let { json ->
            val level = json.optString("logLevel")
            val msg = json.optString("text")
            // Matching is exact and case-sensitive, so anything other than DEBUG or WARN is logged
            // as an error, including a missing logLevel, which is read as empty.
            when(level) {
                "DEBUG" -> XDLogger.d(msg)
                "WARN" -> XDLogger.w(msg)
                else -> {
                    XDLogger.e(msg)
                }
            }
        }
    }
}
