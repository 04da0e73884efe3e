/*
 * Outcome of a share: success with a cache-deletion flag that defaults to true, a failure with
 * code and message, or cancellation.
 */
package com.xd.sdk.sharing.base

sealed class ShareResult {
    class Success(
        val deleteCacheFile: Boolean = true
    ) : ShareResult()

    class Failed(
        val code: Int,
        val message: String
    ) : ShareResult()

    object Cancel : ShareResult()
}
