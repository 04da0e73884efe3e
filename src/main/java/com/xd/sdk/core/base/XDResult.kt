/*
 * Outcome of an operation: Success holds data, Failure holds an XDGError.
 */
package com.xd.sdk.core.base

import com.xd.intl.common.base.XDGError

sealed class XDResult<out T> {
    data class Success<T>(val data: T) : XDResult<T>()
    data class Failure(val error: XDGError) : XDResult<Nothing>()
}
