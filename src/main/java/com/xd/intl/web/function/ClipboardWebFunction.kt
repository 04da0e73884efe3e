package com.xd.intl.web.function

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.web.bean.WebBridgeResponse
import com.xd.intl.web.bridge.CallbackFunction
import com.xd.intl.web.bridge.IBridgeWebView
import com.xd.intl.web.bridge.IWebFunction
import org.json.JSONObject

internal class ClipboardWebFunction: IWebFunction {

    override val name: String
        get() = "clipboard"

    override fun handler(
        webView: IBridgeWebView,
        data: String,
        callbackFunction: CallbackFunction
    ) {
        XDLogger.i("Web bridge callFunction name $name \n with data: $data ")
        runCatching {
            JSONObject(data)
        }.onSuccess {
            val type = it.optString("type")
            val activity: Activity? = webView.providerActivity()
            val clipboardManager: ClipboardManager? =
                activity?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager

            when (type.lowercase()) {
                "copy" -> {
                    val clipData = ClipData.newPlainText("text", it.optString("text"))
                    clipboardManager?.setPrimaryClip(clipData)
                }
                "paste" -> {
                    val pasteData = clipboardManager?.primaryClip
                    if (pasteData != null && pasteData.itemCount > 0) {
                        val text = pasteData.getItemAt(0).text.toString()
                        callbackFunction.callback(
                            WebBridgeResponse.Success(result = mapOf("text" to text))
                        )
                        return
                    }
                    callbackFunction.callback(
                        WebBridgeResponse.Failed(reason = "clipboard is empty")
                    )
                }
                else -> {}
            }
        }.onFailure { e ->
            callbackFunction.callback(
                WebBridgeResponse.Failed(reason = e.message ?: "error ")
            )
        }
    }
}
