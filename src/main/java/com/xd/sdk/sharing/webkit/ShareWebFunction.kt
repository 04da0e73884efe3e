/*
 * Bridge handler that lets web content start a share. It validates the JSON payload and its "type"
 * the same way as the install check. It then builds platform parameters from the whole object and
 * calls XDGSharing.share. The three share outcomes are each mapped to one bridge response, so the
 * web side gets success, cancel or failure back through the same callback.
 */
package com.xd.sdk.sharing.webkit

import com.xd.intl.common.base.XDGError
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.sharing.XDGSharing
import com.xd.sdk.sharing.base.SharePlatformType
import com.xd.sdk.sharing.base.buildShareParam
import com.xd.sdk.sharing.callback.XDGShareCallback
import com.xd.sdk.web.bean.WebBridgeResponse
import com.xd.sdk.web.bridge.CallbackFunction
import com.xd.sdk.web.bridge.IBridgeWebView
import com.xd.sdk.web.bridge.IWebFunction

import org.json.JSONObject

/**
 * JsBridge share 动作接口
 */
internal class ShareWebFunction : IWebFunction {
  override fun getName(): String = "share"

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
    // Unparseable JSON and an empty object both end with "share params is empty".
    if (paramData == null || 0 == paramData.length()) {
      callbackFunction.callback(
          WebBridgeResponse.Failed(msg = "share params is empty")
      )
      return
    }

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
    // The whole JSON object, not just the type, is passed on, so any other share fields are read
    // from it there.
    val sharePlatformParam = type.buildShareParam(paramData)
    XDGSharing.share(
        webView.providerActivity(),
        sharePlatformParam,
        object : XDGShareCallback {
          // A cancel is reported to the web side as a failure with the fixed code 60010, not as a
          // separate result.
          override fun onCancel() {
            callbackFunction.callback(
                WebBridgeResponse.Failed(
                    XDGError(60010, "User canceled"),
                    "User canceled",
                )
            )
          }

          // Platform failures keep their own code and message in both the error object and the
          // response message.
          override fun onFailed(code: Int, message: String) {
            callbackFunction.callback(
                WebBridgeResponse.Failed(
                    XDGError(code, message),
                    message
                )
            )
          }

          // Success returns {"success": true}.
          override fun onSuccess() {
            callbackFunction.callback(
                WebBridgeResponse.Success(
                    data = mapOf("success" to true)
                )
            )
          }
        }
    )
  }
}
