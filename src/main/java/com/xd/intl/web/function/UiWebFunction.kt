/*
 * Groups page-UI bridge calls as singleton objects of one sealed class, which differ only in the
 * bridge name given to the private constructor. Each one parses the payload as JSON and hands the
 * name and the parsed object to the web view's controller. Invalid JSON or a missing controller
 * drops the call, and no callback is made.
 */
package com.xd.intl.web.function

import com.xd.intl.common.utils.XDLogger
import com.xd.sdk.web.bridge.CallbackFunction
import com.xd.sdk.web.bridge.IBridgeWebView
import com.xd.sdk.web.bridge.IWebFunction
import org.json.JSONObject

/**
 * @describe 页面UI相关服务
 */
sealed class UiWebFunction private constructor(private val functionName: String) : IWebFunction {

    override fun getName(): String = functionName

    override fun handler(
        webView: IBridgeWebView,
        data: String,
        callbackFunction: CallbackFunction
    ) {
        XDLogger.i("Web bridge callFunction name $name \n with data: $data ")

        runCatching {
            JSONObject(data)
        }.onSuccess {
            webView.providerWebViewContainer()?.providerJsBridgeData(name, it)
        }
    }

    /**
     * 关闭按钮
     */
    object CloseButtonWebFunction : UiWebFunction("closeButton")

    /**
     * 导航栏
     */
    object NavigationWebFunction : UiWebFunction("navigation")

    /**
     * 背景颜色
     */
    object BackgroundColorWebFunction : UiWebFunction("backgroundColor")

    /**
     * 关闭页面
     */
    object ClosePageWebFunction : UiWebFunction("closePage")

}
