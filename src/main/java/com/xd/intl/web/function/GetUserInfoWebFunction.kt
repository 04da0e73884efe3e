package com.xd.intl.web.function

import com.tds.common.isc.IscServiceManager
import com.xd.intl.common.base.XDGError
import com.xd.sdk.common.bean.XDGUser
import com.xd.intl.common.callback.Callback
import com.xd.intl.common.utils.XDLogger
import com.xd.sdk.web.bean.WebBridgeResponse
import com.xd.sdk.web.bridge.CallbackFunction
import com.xd.sdk.web.bridge.IBridgeWebView
import com.xd.sdk.web.bridge.IWebFunction
import com.xd.sdk.common.XDGCommon

/**
 * @Description: 获取用户信息
 */
internal class GetUserInfoWebFunction : IWebFunction {
    override fun getName(): String {
        return "getUserInfo"
    }

    override fun handler(webView: IBridgeWebView, data: String, callbackFunction: CallbackFunction) {
        XDLogger.i("Web bridge callFunction name ${getName()} \n with data: $data ")
        if (!XDGCommon.isInitialized()) {
            callbackFunction.callback(WebBridgeResponse.Failed(null, msg = "sdk not initialized"))
            return
        }
        runCatching {
            IscServiceManager.service("XDAccount").method("getUser").call(
                object : Callback<XDGUser> {
                    override fun onCallback(data: XDGUser?, e: XDGError?) {
                        if (e == null) {
                            callbackFunction.callback(WebBridgeResponse.Success(data = data))
                        } else {
                            callbackFunction.callback(
                                WebBridgeResponse.Failed(msg = (e.message ?: "getUserInfo failed"))
                            )
                        }
                    }
                })
        }.onFailure {
            callbackFunction.callback(
                WebBridgeResponse.Failed(msg = (it.message ?: "getUserInfo failed"))
            )
        }
    }
}
