/*
 * Receives calls from page JavaScript: send hands off to a subclass's one-argument send, while
 * response completes a native-to-JS call by running its stored callback on the main thread.
 */
package com.xd.sdk.web.bridge

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.webkit.JavascriptInterface

/**
 * js桥接口基类，负责处理js端的回调响应
 */
abstract class AbstractJavascriptInterface(
    private val callbackMap: MutableMap<String, WebBridgeCallback>
) {

    val mainHandler = Handler(Looper.getMainLooper())

    @JavascriptInterface
    fun send(data: String?, callbackId: String?): String {
        return send(data)
    }

    @JavascriptInterface
    fun response(data: String?, callbackId: String?) {
        if (TextUtils.isEmpty(callbackId)) {
            return
        }
        mainHandler.post {
            // remove makes each callback fire at most once, so a second response with the same id
            // finds nothing; null data arrives as an empty string.
            callbackMap.remove(callbackId)?.callback(data ?: "")
        }
    }

    abstract fun send(data: String?): String

    companion object {
        const val TAG = "AbstractJavascriptInterface"
    }
}
