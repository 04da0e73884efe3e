/*
 * Shows or hides the shared loading indicator on the activity that the bridge web view provides,
 * as the web page asks.
 */
package com.xd.sdk.web.function

import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.widget.LoadingManager
import com.xd.sdk.core.widget.showLoading
import com.xd.sdk.web.bridge.CallbackFunction
import com.xd.sdk.web.bridge.IBridgeWebView
import com.xd.sdk.web.bridge.IWebFunction
import org.json.JSONObject

internal class LoadingWebFunction : IWebFunction {

    override fun getName(): String {
        return "loading"
    }

    override fun handler(
        webView: IBridgeWebView,
        data: String,
        callbackFunction: CallbackFunction
    ) {
        XDLogger.i("Web bridge callFunction name $name \n with data: $data ")
        runCatching { JSONObject(data) }
            .onSuccess { jsonObject ->
                val show = jsonObject.optBoolean("show")
                // duration is in seconds and is turned into milliseconds, e.g. 3 becomes 3000. A
                // missing, zero or negative value uses the plain showLoading, which takes no
                // duration.
                val duration = jsonObject.optInt("duration", -1)
                if (show) {
                    if (duration > 0) {
                        LoadingManager.showLoading(webView.providerActivity(), duration * 1000L)
                    } else {
                        showLoading(webView.providerActivity())
                    }
                } else {
                    LoadingManager.dismissLoading()
                }
            }
    }
}
