/*
 * Converts any Throwable into a LoginException, passing existing ones through and wrapping others.
 */
package com.xd.intl.account.v2.domain.model

import com.xd.sdk.account.v2.domain.model.LoginException

internal fun Throwable.toLoginException(): LoginException {
    return if (this is LoginException) {
        this
    } else {
        val msg = message ?: cause?.toString() ?: "unknown error"
        LoginException.UnknownException(msg)
    }
}
