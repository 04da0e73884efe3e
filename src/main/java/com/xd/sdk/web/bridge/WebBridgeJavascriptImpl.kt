/*
 * Handles JS-to-native calls made through xd_jsbridge.handler: after rejecting an empty handler
 * name, it moves to the main thread, checks the page URL against the configured host whitelist,
 * then runs the matching registered function. Every outcome, including failures, is reported back
 * through the controller's sendResponse under the caller's callbackId.
 */
package com.xd.sdk.web.bridge

import android.net.Uri
import android.webkit.JavascriptInterface
import android.webkit.URLUtil
import com.xd.intl.common.utils.XDConfigManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.web.bean.WebBridgeResponse

/**
 * jsinterface实现
 */
class WebBridgeJavascriptImpl(
    private val webView: IBridgeWebView,
    private val controller: WebBridgeController,
    callbackMap: MutableMap<String, WebBridgeCallback>
) : AbstractJavascriptInterface(callbackMap) {

    /**
     * js的handler调用会进来这里
     */
    @JavascriptInterface
    fun handler(handlerName: String?, data: String?, callbackId: String?) {
        if (handlerName.isNullOrEmpty()) {
            XDLogger.w("bad request, handler is null or empty")
            // This reply is sent from the JavaScript interface thread; sendResponse itself posts
            // the dispatch to the main thread.
            controller.sendResponse(
                WebBridgeResponse.Failed(msg = "bad request, handler is null or empty"),
                callbackId ?: ""
            )
            return
        }
        mainHandler.post {
            // The URL is read inside the post, so it is read on the main thread.
            val url = webView.url
            if (url.isNullOrEmpty()) {
                XDLogger.w("bad request, current url is null or empty")
                controller.sendResponse(
                    WebBridgeResponse.Failed(msg = "bad request, current url is null or empty"),
                    callbackId ?: ""
                )
                return@post
            }
            val xdConfig = XDConfigManager.getInstance().getXdConfig()
            val webWhiteList = xdConfig?.webWhiteList
            // 对域名进行校验，防止非法域名调用
            val notInWhiteList = if (URLUtil.isNetworkUrl(url).not() || webWhiteList.isNullOrEmpty()) {
                false
            } else {
                runCatching {
                    Uri.parse(url).host
                }.map { host ->
                    webWhiteList.none { whiteHost ->
                        host != null && host.equals(whiteHost, ignoreCase = true)
                    }
                }.getOrDefault(false)
            }
            if (notInWhiteList) {
                XDLogger.w("bad request, current url is not in white list")
                controller.sendResponse(
                    WebBridgeResponse.Failed(msg = "host not in white list"),
                    callbackId ?: ""
                )
                return@post
            }
            if (controller.handlerCallbackMap.containsKey(handlerName)) {
                val wfunction = controller.handlerCallbackMap[handlerName]
                // The function's result goes straight to sendResponse, which wraps it in a
                // JSResponse with this callbackId.
                wfunction?.handler(webView, data ?: "") { result ->
                    controller.sendResponse(result, callbackId ?: "")
                }
            } else {
                XDLogger.w("no handler for $handlerName")
                controller.sendResponse(
                    WebBridgeResponse.NotFound(msg = "no handler for $handlerName"),
                    callbackId ?: ""
                )
            }
        }
    }

    /**
     * Calls to the JS-facing send, with or without a callbackId, get this fixed string.
     */
    override fun send(data: String?): String {
        return "it's default response"
    }
}
