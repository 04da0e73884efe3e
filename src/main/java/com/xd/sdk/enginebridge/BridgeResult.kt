/*
 * Holds a bridge reply's status code, message, callback id and content, and turns it into JSON
 * with Gson.
 */
package com.xd.sdk.enginebridge

import com.google.gson.Gson

data class BridgeResult(
    val code: Int,
    val message: String,
    val callbackId: String,
    val content: String,
    val onceTime: Boolean = false
) {
    companion object {
        const val RESULT_SUCCESS = 0
        const val RESULT_ERROR = -1
    }
}

fun BridgeResult.toJson(): String {
    return Gson().toJson(this)
}
