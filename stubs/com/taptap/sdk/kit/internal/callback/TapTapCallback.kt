// Stand-in for the maker's SDK 4 answer interface.
package com.taptap.sdk.kit.internal.callback

import com.taptap.sdk.kit.internal.exception.TapTapException

interface TapTapCallback<T> {
    fun onSuccess(result: T)
    fun onFail(exception: TapTapException)
    fun onCancel() {}
}
