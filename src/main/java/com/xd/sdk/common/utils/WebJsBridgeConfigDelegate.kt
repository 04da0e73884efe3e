/*
 * Declares how a WebView gets its client and JavaScript bridge, plus the JSON key names and the
 * close action value that bridge messages use.
 */
package com.xd.sdk.common.utils

import android.webkit.WebView

interface WebJsBridgeConfigDelegate {

    fun configure(webView: WebView, jsWebViewClientDelegate: JsWebViewClientDelegate? = null)

    companion object {
        const val ACTION_EXTRA_NAME = "name"
        const val ACTION_EXTRA_DATA = "data"
        const val ACTION_CLOSE = "action_close"
    }


}
