/*
 * Receives calls from page script through the @JavascriptInterface method and routes them to the
 * IWebFunction registered under that name in the controller's handlerCallbackMap. Every outcome
 * goes back through controller.sendResponse with the page's callback id, or "" when the id is
 * null, in which case no reply is sent. The outcomes are a bad request, a rejected host, an
 * unknown name, or the function's own result.
 */
package com.xd.intl.web.bridge

import android.net.Uri
import android.webkit.JavascriptInterface
import android.webkit.URLUtil
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.utils.XDLogger
import com.xd.sdk.web.bean.WebBridgeResponse
import com.xd.sdk.web.bridge.AbstractJavascriptInterface
import com.xd.sdk.web.bridge.CallbackFunction
import com.xd.sdk.web.bridge.IBridgeWebView
import com.xd.sdk.web.bridge.WebBridgeCallback

class WebBridgeJavascriptImpl(
    private val webView: IBridgeWebView,
    private val controller: WebBridgeController,
    callbackMap: MutableMap<String, WebBridgeCallback>
) : AbstractJavascriptInterface(callbackMap) {

    /**
     * Returns the same fixed text for any input.
     */
    override fun send(data: String?): String {
        return "it's default response"
    }

    /**
     *   @param handler h5提供的接口名称
     *   @param data h5传入的数据
     *   @param callbackId h5回调id，用于找到h5调该接口的callback函数
     */
    @JavascriptInterface
    fun handler(handler: String?, data: String?, callbackId: String?) {
        // This check runs at once on the calling thread, before anything is posted.
        if (handler == null || handler.isEmpty()) {
            XDLogger.w("bad request, handler is null or empty")
            controller.sendResponse(
                WebBridgeResponse.Failed(msg = "bad request, handler is null or empty"),
                callbackId ?: ""
            )
            return
        }

        // The URL check, whitelist check and function call run later on mainHandler's thread
        // rather than on the thread the page call arrived on.
        mainHandler.post {
            //严格检查方法的调用权限，白名单有配置且为网络地址时需要检查域名,默认不检查
            val currentUrl = webView.getUrl()
            if (currentUrl == null || currentUrl.isEmpty()) {
                XDLogger.w("bad request, current url is null or empty")
                controller.sendResponse(
                    WebBridgeResponse.Failed(msg = "bad request, current url is null or empty"),
                    callbackId ?: ""
                )
                return@post
            }

            val whiteList = XDConfigManager.getInstance().xdConfig?.webWhiteList
            // Host checking applies only to http/https pages when a whitelist is configured; other
            // schemes, or a missing or empty whitelist, pass. Hosts must match exactly, ignoring
            // case: "Pay.Example.com" matches "pay.example.com", but "sub.pay.example.com" does
            // not.
            if (URLUtil.isNetworkUrl(currentUrl) && !whiteList.isNullOrEmpty()) {
                // If parsing throws or the URL has no host, inWhiteList stays false and the
                // request is rejected.
                val host = kotlin.runCatching {
                    Uri.parse(currentUrl).host
                }.getOrNull()
                var inWhiteList = false
                if (host != null) {
                    for (whiteHost in whiteList){
                        if (host.equals(whiteHost,true)){
                            inWhiteList = true
                            break
                        }
                    }
                }

                if (!inWhiteList) {
                    XDLogger.w("bad request, current url is not in white list")
                    controller.sendResponse(
                        WebBridgeResponse.Failed(msg = "host not in white list"),
                        callbackId ?: ""
                    )
                    return@post
                }
            }

            // An unknown name gets NotFound rather than Failed, so the page can tell the two
            // apart.
            if (!controller.handlerCallbackMap.containsKey(handler)) {
                XDLogger.w("no handler for $handler")
                controller.sendResponse(
                    WebBridgeResponse.NotFound(msg = "no handler for $handler"), callbackId ?: "")
            } else {
                val registeredFunction = controller.handlerCallbackMap[handler]
                // Null data is passed as "". The function decides when to invoke the callback, and
                // each invocation sends a response under the same id.
                registeredFunction?.handler(webView, data ?: "", object : CallbackFunction {
                    override fun callback(response: Any?) {
                        controller.sendResponse(response, callbackId ?: "")
                    }
                })
            }
        }
    }

}
