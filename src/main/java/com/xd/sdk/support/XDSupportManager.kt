package com.xd.sdk.support

import com.xd.sdk.common.utils.GUIDHelper

/**
 * The support module's shared state. A player who is not logged in is known to support by the
 * device id.
 */
class XDSupportManager private constructor() {
    val anonymousId: String
        get() = GUIDHelper.getUID() ?: ""

    companion object {
        private val INSTANCE = XDSupportManager()

        @JvmStatic
        fun getInstance(): XDSupportManager = INSTANCE
    }
}
