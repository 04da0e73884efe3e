package com.xd.sdk.web.bean

/**
 * A call from native to a handler that the page registered, sent as Base64 of its Gson JSON to
 * `WebViewJavascriptBridge._handleMessageFromNative`. The tree holds no page-side bridge script,
 * so the field names are plain: {"callbackId": "JAVA_CB_<n>_<time>" or "", "data": ..., "handlerName": "..."}.
 * The page answers a non-empty callbackId through `xd_jsbridge.response(data, callbackId)`.
 */
data class JSRequest(
    val callbackId: String,
    val data: Any?,
    val handlerName: String,
)
