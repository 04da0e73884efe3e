/*
 * Starts account binding for a login type that a web page names, then reports the result back to
 * the page. The handler looks up the bindByType method of the XDAccount service through
 * IscServiceManager. It calls that method with the web view's activity, the login entry type and a
 * callback, and the callback turns the result into a Success or Failed response. Any exception
 * raised while preparing or making the call is reported as a failure with success set to false.
 */
package com.xd.sdk.web.function

import com.xd.intl.common.base.XDGError
import com.xd.intl.common.callback.Callback
import com.xd.intl.common.entities.LoginEntryType
import com.xd.sdk.core.isc.IscServiceManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.web.bean.WebBridgeResponse
import com.xd.sdk.web.bridge.CallbackFunction
import com.xd.sdk.web.bridge.IBridgeWebView
import com.xd.sdk.web.bridge.IWebFunction
import org.json.JSONObject

class ThirdBindWebFunction : IWebFunction {

    override fun getName(): String {
        return "bind"
    }

    override fun handler(
        webView: IBridgeWebView,
        data: String,
        callbackFunction: CallbackFunction
    ) {
        XDLogger.i("Web bridge callFunction name $name \n with data: $data ")
        runCatching {
            // Throwing here sends a missing activity to onFailure below, which replies with the
            // message "activity is null".
            val castActivity = webView.providerActivity()
                ?: throw IllegalStateException("activity is null")
            // A missing loginEntryType key passes an empty string to getLoginEntryTypeByName. Data
            // that does not parse throws here and is reported through onFailure.
            val associatedModeByName = LoginEntryType.getLoginEntryTypeByName(JSONObject(data).optString("loginEntryType"))
            IscServiceManager
                .getService("XDAccount")
                .getMethod("bindByType")
                .call(
                    castActivity,
                    associatedModeByName,
                    object : Callback<Boolean> {
                        override fun onCallback(isSuccess: Boolean?, error: XDGError?) {
                            // Only an explicit true counts as success. false or null is sent as a
                            // failure that carries the same value, with the error's message if
                            // there is one.
                            if (isSuccess == true) {
                                // 绑定成功
                                callbackFunction.callback(
                                    WebBridgeResponse.Success(
                                        data = mapOf("success" to isSuccess)
                                    )
                                )
                            } else {
                                callbackFunction.callback(
                                    WebBridgeResponse.Failed(
                                        error = mapOf("success" to isSuccess),
                                        msg = error?.message ?: "bind failed"
                                    )
                                )
                            }
                        }
                    }
                ) as Void?
        }
            .onFailure { e ->
                callbackFunction.callback(
                    WebBridgeResponse.Failed(
                        error = mapOf("success" to false),
                        msg = e.message ?: "bind failed"
                    )
                )
            }
    }

}
