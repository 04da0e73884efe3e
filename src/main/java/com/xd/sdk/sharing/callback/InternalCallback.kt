package com.xd.sdk.sharing.callback

import com.xd.sdk.sharing.base.ShareResult

/** How a platform's share reports its one result to ShareActivity. */
fun interface InternalCallback {
    fun onShareResult(result: ShareResult)
}
