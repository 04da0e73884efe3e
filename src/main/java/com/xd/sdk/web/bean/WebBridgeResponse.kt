/*
 * Three result shapes for a bridged web method call (success with data, method not found, or
 * invoke failed), each carrying a message and a preset code string.
 */
package com.xd.sdk.web.bean

public interface WebBridgeResponse {

    data class Success(
        val data: Any?,
        val msg: String = "ok",
        val code: String = "METHOD_INVOKE_SUCCESS",
    )

    data class NotFound(
        val error: Any? = null,
        val msg: String,
        val code: String = "METHOD_NOT_FOUND",
    )

    data class Failed(
        val error: Any? = null,
        val msg: String,
        val code: String = "METHOD_INVOKE_FAILED",
    )
}
