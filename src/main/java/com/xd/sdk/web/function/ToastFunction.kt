/*
 * Shows a short toast with the page's "message" field on the web view's activity. The callback is
 * never called, so the page gets no answer either way.
 */
package com.xd.sdk.web.function

import com.xd.sdk.core.log.XDLogger
import com.xd.intl.common.utils.ToastUtils
import com.xd.sdk.web.bridge.CallbackFunction
import com.xd.sdk.web.bridge.IBridgeWebView
import com.xd.sdk.web.bridge.IWebFunction
import org.json.JSONObject

class ToastFunction : IWebFunction {
    companion object {
        const val TAG = "toast"
    }

    override fun handler(webView: IBridgeWebView, data: String, callbackFunction: CallbackFunction) {
        XDLogger.i("Web bridge callFunction name $name \n with data: $data ")
        runCatching {
            JSONObject(data)
        }.onSuccess {
            val message = it.optString("message")
            // With no activity, nothing is shown and nothing is logged.
            webView.providerActivity()?.let { it1 -> ToastUtils.showShort(it1, message) }
        }.onFailure {
            // Only bad JSON reaches here, and it produces just a warning in the log.
            XDLogger.w("show toast failed: ${it.message}")
        }
    }

    override fun getName(): String = TAG
}
