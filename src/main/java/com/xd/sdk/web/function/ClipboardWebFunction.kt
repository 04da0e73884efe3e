/*
 * Implements the "clipboard" bridge call, which copies text to or reads text from the system
 * clipboard depending on the JSON field "type". The clipboard manager is looked up through the
 * activity that the web view supplies. Copy and paste each reply once through the callback. Any
 * other type, or a data string that fails to parse as JSON, gets a Failed response.
 */
package com.xd.sdk.web.function

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.web.bean.WebBridgeResponse
import com.xd.sdk.web.bridge.CallbackFunction
import com.xd.sdk.web.bridge.IBridgeWebView
import com.xd.sdk.web.bridge.IWebFunction
import org.json.JSONObject

internal class ClipboardWebFunction: IWebFunction {

    override fun getName(): String = "clipboard"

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
            // Null when the web view supplies no activity; a paste then finds no clip and ends in
            // the empty-clipboard failure.
            val clipboardManager: ClipboardManager? =
                activity?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager

            // lowercase() is locale-invariant, so "Copy" or "PASTE" match too; a missing type
            // becomes an empty string and lands in the else branch.
            when (type.lowercase()) {
                "copy" -> {
                    // "text" is only the clip's label; a missing text field copies an empty
                    // string.
                    val clipData = ClipData.newPlainText("text", it.optString("text"))
                    clipboardManager?.setPrimaryClip(clipData)
                    callbackFunction.callback(
                        WebBridgeResponse.Success(data = mapOf<String, String>())
                    )
                }
                "paste" -> {
                    val pasteData = clipboardManager?.primaryClip
                    // Only the first clip item is read, and only if it carries text, so a clip
                    // whose first item holds just a URI or intent counts as empty.
                    if (pasteData != null && pasteData.itemCount > 0 && pasteData.getItemAt(0).text != null) {
                        val text = pasteData.getItemAt(0).text.toString()
                        callbackFunction.callback(
                            WebBridgeResponse.Success(data = mapOf("text" to text))
                        )
                        // Returning here keeps the empty-clipboard failure below from also being
                        // sent.
                        return
                    }
                    callbackFunction.callback(
                        WebBridgeResponse.Failed(msg = "clipboard is empty")
                    )
                }
                else -> {
                    callbackFunction.callback(
                        WebBridgeResponse.Failed(msg = "unsupported type: $type")
                    )
                }
            }
        }.onFailure { e ->
            callbackFunction.callback(
                WebBridgeResponse.Failed(msg = e.message ?: "error ")
            )
        }
    }
}
