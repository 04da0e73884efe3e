/*
 * Bridge handler that opens a URL from the web page in one of three ways, chosen by the JSON type
 * field: a new SDK web page, a load into the current WebView, or an external or custom-tab
 * browser. Unparsable JSON, empty fields and unknown types end without any action, and no reply
 * goes through the callback.
 */
package com.xd.intl.web.function

import android.content.Intent
import android.net.Uri
import com.xd.intl.common.ui.WebFuncCustomTabActivity
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.web.WebRequest
import com.xd.sdk.web.bean.WebParams
import com.xd.sdk.web.bridge.CallbackFunction
import com.xd.sdk.web.bridge.IBridgeWebView
import com.xd.sdk.web.bridge.IWebFunction

import org.json.JSONObject

internal class OpenPageWebFunction: IWebFunction {
    override fun getName(): String {
        return "openPage"
    }

    override fun handler(webView: IBridgeWebView, data: String, callbackFunction: CallbackFunction) {
        XDLogger.i("Web bridge callFunction name ${getName()} \n with data: $data ")
        runCatching { JSONObject(data) }.getOrNull()?.let { json ->
            val url = json.optString("url")
            val type = json.optString("type")
            // Both url and type are required. optString returns an empty string for absent keys,
            // so a missing field leads to the warning branch.
            if (url.isNotEmpty() && type.isNotEmpty()) {
                // Only openBrowser reads overlayMode; true picks the in-app custom tab activity.
                val overlayMode = json.optBoolean("overlayMode", false)
                when (type) {
                    "newPage" -> {
                        // When the WebView has no host activity, the new page is not opened.
                        webView.providerActivity()?.let { activity ->
                            WebRequest.openWebPage(
                                WebParams.newBuilder()
                                    .activity(activity)
                                    .url(url)
                                    .build()
                            )
                        }
                    }

                    "replace" -> {
                        webView.loadUrl(url)
                    }

                    "openBrowser" -> {
                        if (overlayMode) {
                            webView.providerActivity()?.let { activity ->
                                WebFuncCustomTabActivity.launch(activity, url)
                            }
                        } else {
                            // startActivity throws ActivityNotFoundException when no app can
                            // handle the intent, so the failure is logged instead of escaping the
                            // handler.
                            runCatching {
                                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                                webView.providerActivity()?.startActivity(intent)
                            }.onFailure {
                                XDLogger.e("open browser failed: ${it.message}")
                            }
                        }
                    }

                    else -> {}
                }
            } else {
                XDLogger.w("url or type is empty")
            }
        }
    }
}
