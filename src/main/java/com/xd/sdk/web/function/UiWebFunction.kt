/*
 * A sealed base class whose four singleton objects each handle one UI bridge call. The
 * constructor's name is both the bridge name that getName returns and the value the handler
 * switches on. The parsed JSON goes to the web view's container through providerJsBridgeData. Only
 * "closePage" has a fallback. Bad JSON is ignored without a log, and the callback is never called.
 */
package com.xd.sdk.web.function

import com.google.gson.reflect.TypeToken
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.GsonUtils
import com.xd.sdk.web.bridge.CallbackFunction
import com.xd.sdk.web.bridge.IBridgeWebView
import com.xd.sdk.web.bridge.IWebFunction
import org.json.JSONObject

sealed class UiWebFunction(private val functionName: String) : IWebFunction {

    override fun handler(webView: IBridgeWebView, data: String, callbackFunction: CallbackFunction) {
        XDLogger.i("Web bridge callFunction name $name \n with data: $data ")

        runCatching {
            JSONObject(data)
        }.onSuccess { json ->
            when (functionName) {
                "closePage" -> {
                    // Without a container, report the close to the action callback and destroy the view
                    webView.providerWebViewContainer()?.providerJsBridgeData(
                        functionName,
                        json
                    ) ?: run {
                        // The elvis operator tests the result of the chained call, so this branch
                        // also runs if providerJsBridgeData returns null. The action code is 0.
                        // Gson reads numbers into a Map<String, Any> as Double, so {"a":1} reaches
                        // the callback as a=1.0.
                        webView.getWebActionCallback()?.onAction(
                            0,
                            GsonUtils.gson
                                .fromJson(json.toString(), object : TypeToken<Map<String, Any>>() {}.type) as Map<String, *>,
                        )
                        // The view is destroyed only after the action callback has received the
                        // data.
                        webView.destroy()
                    }
                    return
                }

                else -> {
                    // With no container, these calls are silently dropped.
                    webView.providerWebViewContainer()
                        ?.providerJsBridgeData(name, json)
                }
            }
        }
    }

    override fun getName(): String = functionName

    object ClosePageWebFunction : UiWebFunction("closePage")

    object CloseButtonWebFunction : UiWebFunction("closeButton")

    object BackgroundColorWebFunction : UiWebFunction("backgroundColor")

    object NavigationWebFunction : UiWebFunction("navigation")
}
