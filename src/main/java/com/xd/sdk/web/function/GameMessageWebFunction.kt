/*
 * Bridge function the page calls as gameMessage to pass a JSON object to the game. handler parses
 * the data string, hands the map to the web view's WebActionCallback, and answers the page with
 * the same map as Success or with a Failed message.
 */
package com.xd.sdk.web.function

import com.google.gson.reflect.TypeToken
import com.xd.sdk.common.entities.WebActionType
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.GsonUtils
import com.xd.sdk.web.bean.WebBridgeResponse
import com.xd.sdk.web.bridge.CallbackFunction
import com.xd.sdk.web.bridge.IBridgeWebView
import com.xd.sdk.web.bridge.IWebFunction
import org.json.JSONObject

/**
 * 页面发给游戏的消息: the page's JSON goes, as a map, to the page's WebActionCallback with
 * WebActionType.MESSAGE (for the engine: XDGCommonUE.onOpenWebPageCompleted(1, json, callbackId));
 * the page is answered with the message delivered.
 */
class GameMessageWebFunction : IWebFunction {

    override fun getName(): String = "gameMessage"

    override fun handler(webView: IBridgeWebView, data: String, callbackFunction: CallbackFunction) {
        XDLogger.i("Web bridge callFunction name $name \n with data: $data ")
        runCatching {
            // JSONObject rejects anything that is not a single JSON object, such as an array or
            // broken text, and that exception ends in onFailure as a Failed reply.
            GsonUtils.gson.fromJson<Map<String, Any?>>(JSONObject(data).toString(), object : TypeToken<Map<String, Any?>>() {}.type)
        }.onSuccess { message ->
            val callback = webView.getWebActionCallback()
            if (callback == null) {
                callbackFunction.callback(WebBridgeResponse.Failed(msg = "no game listens to this page"))
                // onSuccess is inline, so this return leaves handler and the Success reply below
                // is not sent.
                return
            }
            callback.onAction(WebActionType.MESSAGE, message)
            callbackFunction.callback(WebBridgeResponse.Success(data = message))
        }.onFailure { e ->
            callbackFunction.callback(WebBridgeResponse.Failed(msg = e.message ?: "error"))
        }
    }
}
