/*
 * Handles the page's "auth" call by logging in through the "XDAccount" service's "loginByType"
 * method and sending the outcome back through the callback. The page's JSON gives the login entry
 * type, and the web view supplies the activity the login runs on. When the login reports back,
 * success returns the user and failure returns the error's code and message. Anything thrown
 * before the login call returns, such as bad JSON, a missing activity or a failed service lookup,
 * is sent to the page as a Failed response carrying the throwable's message.
 */
package com.xd.sdk.web.function

import com.xd.intl.common.base.XDGError
import com.xd.intl.common.callback.Callback
import com.xd.intl.common.entities.LoginEntryType
import com.xd.sdk.common.bean.XDGUser
import com.xd.sdk.core.isc.IscServiceManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.web.bean.WebBridgeResponse
import com.xd.sdk.web.bridge.CallbackFunction
import com.xd.sdk.web.bridge.IBridgeWebView
import com.xd.sdk.web.bridge.IWebFunction
import org.json.JSONObject

/**
 * 使用Activity调用的WebFunction
 */
class ThirdLoginWebFunction : IWebFunction {

    override fun handler(webView: IBridgeWebView, data: String, callbackFunction: CallbackFunction) {
        XDLogger.i("Web bridge callFunction name $name \n with data: $data ")

        runCatching {
            // Throwing here sends the page a Failed response with "activity is null" instead of
            // starting a login without an activity.
            val activity = webView.providerActivity() ?: throw IllegalStateException("activity is null")
            val method = JSONObject(data).optString("loginEntryType").let { LoginEntryType.getLoginEntryTypeByName(it) }
            IscServiceManager.getService("XDAccount").getMethod("loginByType").call(activity, method, object : Callback<XDGUser> {
                override fun onCallback(user: XDGUser?, error: XDGError?) {
                    // Only the error decides the outcome, so a null error with a null user still
                    // reaches the page as Success with null data.
                    val result = if (error == null) Result.success(user) else Result.failure(error)
                    callbackFunction.callback(result.toWebResponse(method))
                }
            })
        }.onFailure { throwable ->
            callbackFunction.callback(WebBridgeResponse.Failed(msg = (throwable.message ?: "error")))
        }
    }

    /**
     * The page calls this function under this name.
     */
    override fun getName(): String = "auth"
}

/**
 * The login's answer for the page: the user, or the error's code and message.
 */
private fun Result<XDGUser?>.toWebResponse(type: LoginEntryType): Any = fold(
    onSuccess = { WebBridgeResponse.Success(data = it) },
    onFailure = { e ->
        WebBridgeResponse.Failed(error = mapOf("code" to (e as? XDGError)?.code, "msg" to e.message), msg = "auth by $type failed")
    }
)
