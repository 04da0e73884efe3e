/*
 * Contract for wiring a WebView's JS bridge, with shared action keys.
 */
package com.xd.intl.common.utils

import android.webkit.WebView
import com.xd.sdk.common.utils.JsWebViewClientDelegate

interface WebJsBridgeConfigDelegate {
    /**
     * 配置
     */
    fun configure(webView: WebView, jsWebViewClientDelegate: JsWebViewClientDelegate? = null)

    companion object {
        // Extra keys for an action's name and its payload.
        const val ACTION_EXTRA_NAME = "name"
        const val ACTION_EXTRA_DATA = "data"

        const val ACTION_CLOSE = "action_close"
    }
}
