package com.xd.sdk.support.domain.model

import com.google.gson.reflect.TypeToken
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.GsonUtils

/**
 * The body of a support-URL request: the support page's path and the game's user params.
 */
data class CustomerServiceReqParams(val path: String, val params: Map<String, Any>?) {
    companion object {
        /**
         * Malformed or missing JSON leaves the params null.
         */
        @JvmStatic
        fun fromUserParamsJson(path: String, json: String?): CustomerServiceReqParams {
            val params = json?.takeIf { it.isNotEmpty() }?.let {
                runCatching {
                    GsonUtils.gson.fromJson<Map<String, Any>>(it, object : TypeToken<Map<String, Any>>() {}.type)
                }.onFailure { e -> XDLogger.w("support params parse error: ${e.message}") }.getOrNull()
            }
            return CustomerServiceReqParams(path, params)
        }
    }
}
