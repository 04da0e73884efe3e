package com.xd.sdk.web.bean

/**
 * The reply to a page's `xd_jsbridge.handler(handlerName, data, callbackId)`, sent like JSRequest:
 * {"responseId": <the page's callbackId>, "responseData": <a WebBridgeResponse: {data|error, msg, code}>}.
 */
data class JSResponse(
    val responseId: String,
    val responseData: Any?,
)
