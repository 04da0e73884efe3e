/*
 * Each handler runs its action only for the matching variant and returns the receiver, so calls
 * can be chained.
 */
@file:JvmName("XDResultKt")

package com.xd.sdk.core.base

import com.xd.intl.common.base.XDGError

inline fun <T> XDResult<T>.onSuccess(action: (T) -> Unit): XDResult<T> {
    if (this is XDResult.Success) {
        action(this.data)
    }
    return this
}

inline fun <T> XDResult<T>.onFailure(action: (XDGError) -> Unit): XDResult<T> {
    if (this is XDResult.Failure) {
        action(this.error)
    }
    return this
}
