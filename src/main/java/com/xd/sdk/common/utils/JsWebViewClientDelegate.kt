package com.xd.sdk.common.utils

import android.graphics.Bitmap
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView

/**
 * Receives the WebView client callbacks that WebViewConfigImpl passes on; by default it does
 * nothing, intercepts no request and lets the WebView load every URL.
 */
open class JsWebViewClientDelegate {
    open fun onPageFinished(view: WebView?, url: String?) {}

    open fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {}

    open fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {}

    open fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {}

    open fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? = null

    open fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean = false

    open fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean = false
}
