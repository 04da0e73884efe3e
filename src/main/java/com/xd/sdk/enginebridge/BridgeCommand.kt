/*
 * Holds one call routed through the engine bridge, parsed from JSON by fromJson. Malformed JSON is
 * logged and returns null, and Gson also returns null for null input. Gson fills fields
 * reflectively, so a missing key can leave a non-null String property null at runtime.
 */
package com.xd.sdk.enginebridge

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

internal data class BridgeCommand(
    val service: String,
    val method: String,
    val args: String,
    val callback: Boolean,
    val callbackId: String,
    val onceTime: Boolean
) {
    companion object {
        fun fromJson(json: String?): BridgeCommand? {
            return try {
                Gson().fromJson(json, BridgeCommand::class.java)
            } catch (e: JsonSyntaxException) {
                BridgeLogger.warn("BridgeCommand parse json error: ${e.message}")
                null
            }
        }
    }
}
