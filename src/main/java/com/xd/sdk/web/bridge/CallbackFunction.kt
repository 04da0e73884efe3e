package com.xd.sdk.web.bridge

/**
 * Hands a web function's result back to the bridge, which sends it to the page.
 */
fun interface CallbackFunction {
    fun callback(data: Any?)
}
