/*
 * Answers the web bridge's getAccessToken call by reading the current access token from
 * GlobalUserStore and passing it back through the callback, or a failure response when there is
 * none.
 */
package com.xd.intl.account.webkit

import com.xd.intl.common.global.GlobalUserStore
import com.xd.intl.common.utils.XDLogger
import com.xd.sdk.web.bean.WebBridgeResponse
import com.xd.sdk.web.bridge.CallbackFunction
import com.xd.sdk.web.bridge.IBridgeWebView
import com.xd.sdk.web.bridge.IWebFunction

class GetAccessTokenFunction : IWebFunction {
    override fun getName(): String = "getAccessToken"

    override fun handler(
        webView: IBridgeWebView,
        data: String,
        callbackFunction: CallbackFunction
    ) {
        XDLogger.i("Web bridge callFunction name ${getName()} \n with data: $data ")
        val token = GlobalUserStore.INSTANCE.getCurrentAccessToken()
        // Only null counts as missing; an empty token string still goes back as Success.
        if (token == null) {
            callbackFunction.callback(WebBridgeResponse.Failed(msg = "token is empty"))
        } else {
            callbackFunction.callback(WebBridgeResponse.Success(token))
        }
    }
}
