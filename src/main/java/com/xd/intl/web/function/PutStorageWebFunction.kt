/*
 * Bridge handler that saves a string key/value pair from the web page into the web_bridge_sp
 * store; unparsable JSON writes nothing.
 */
package com.xd.intl.web.function

import com.xd.sdk.core.utils.SP
import com.xd.intl.common.utils.XDLogger
import com.xd.sdk.web.bridge.CallbackFunction
import com.xd.sdk.web.bridge.IBridgeWebView
import com.xd.sdk.web.bridge.IWebFunction

import org.json.JSONObject

internal class PutStorageWebFunction: IWebFunction {
    override fun getName(): String {
        return "put"
    }

    override fun handler(webView: IBridgeWebView, data: String, callbackFunction: CallbackFunction) {
        XDLogger.i("Web bridge callFunction name ${getName()} \n with data: $data ")
        runCatching { JSONObject(data) }.getOrNull()?.let { json ->
            val key = json.optString("key")
            val value = json.optString("value")
            // optString reads absent key or value fields as empty strings, and those are still
            // written.
            SP.getSP("web_bridge_sp").putString(key, value)
        }
    }
}
