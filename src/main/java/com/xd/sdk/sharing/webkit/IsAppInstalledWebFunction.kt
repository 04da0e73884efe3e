/*
 * Bridge handler that answers web content asking whether a platform app is installed. It parses
 * the JSON payload and maps its integer "type" to a SharePlatformType. It then replies exactly
 * once, with Success carrying {"installed": Boolean} or with Failed for an empty payload or an
 * unknown type.
 */
package com.xd.sdk.sharing.webkit

import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.sharing.XDGSharing
import com.xd.sdk.sharing.base.SharePlatformType
import com.xd.sdk.web.bean.WebBridgeResponse
import com.xd.sdk.web.bridge.CallbackFunction
import com.xd.sdk.web.bridge.IBridgeWebView
import com.xd.sdk.web.bridge.IWebFunction

import org.json.JSONObject

/**
 * JsBridge: isAppInstalled 动作接口。
 * 根据 [SharePlatformType] 校验对应社交平台的 App 是否已安装。
 */
internal class IsAppInstalledWebFunction : IWebFunction {
  override fun getName(): String = "isAppInstalled"

  override fun handler(
      webView: IBridgeWebView,
      data: String,
      callbackFunction: CallbackFunction
  ) {
    XDLogger.i("Web bridge callFunction name $name \n with data: $data")

    val paramData = try {
      JSONObject(data)
    } catch (e: Throwable) {
      null
    }
    // Malformed JSON and "{}" are both reported as empty params.
    if (paramData == null || 0 == paramData.length()) {
      callbackFunction.callback(
          WebBridgeResponse.Failed(msg = "share params is empty")
      )
      return
    }

    // A missing or non-numeric type becomes -1 and then fails the enum lookup unless some entry
    // uses that value.
    val typeValue = paramData.optInt("type", -1)
    val type = SharePlatformType.values().firstOrNull {
      it.type == typeValue
    }
    if (type == null) {
      callbackFunction.callback(
          WebBridgeResponse.Failed(msg = "unsupported type: $typeValue")
      )
      return
    }
    // The host activity comes from the WebView, and XDGSharing decides the Boolean.
    val installed = XDGSharing.isAppInstalled(webView.providerActivity(), type)
    callbackFunction.callback(
        WebBridgeResponse.Success(
            data = mapOf("installed" to installed)
        )
    )
  }
}
