/*
 * Copies a NetworkError's business code, messages and error data map into a new XDGError.
 */
package com.xd.intl.common.net

import com.xd.intl.common.base.XDGError
import com.xd.sdk.common.net.NetworkError

fun NetworkError.convert2XDGError(): XDGError {
    val xdgError = XDGError(this.bizCode, this.errorMsg, this.detailMsg)
    xdgError.errorDataMap = errorDataMap
    return xdgError
}
