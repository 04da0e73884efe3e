/*
 * Outcome of a dispatch: Success with optional data, or Error with a code.
 */
package com.xd.sdk.core.scheme

sealed interface SchemeResult {
    data class Success(val data: Map<String, Any>? = null) : SchemeResult
    data class Error(val code: Int, val message: String) : SchemeResult
}
