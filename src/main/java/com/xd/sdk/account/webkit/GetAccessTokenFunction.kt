/*
 * Answers a web page's bridge call named getAccessToken with the access token held for the current
 * user. Each call logs the request, reads the token from the global user store and reports the
 * result once through the given callback.
 */
package com.xd.sdk.account.webkit

import com.xd.intl.common.global.GlobalUserStore
import com.xd.sdk.core.log.XDLogger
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
        XDLogger.i("Web bridge callFunction name $name \n with data: $data ")
        val tk = GlobalUserStore.INSTANCE.currentAccessToken
        // Only a null token takes the failure path. Any non-null token, including an empty one, is
        // sent back unchanged as a success.
        if (tk == null) {
            callbackFunction.callback(
                WebBridgeResponse.Failed(msg = "token is empty")
            )
        } else {
            callbackFunction.callback(
                WebBridgeResponse.Success(tk)
            )
        }
    }
}
