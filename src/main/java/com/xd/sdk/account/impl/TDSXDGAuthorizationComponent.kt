package com.xd.sdk.account.impl

import com.xd.intl.common.global.GlobalUserStore

/** Clears the saved sign-in token. */
object TDSXDGAuthorizationComponent {
    @JvmStatic
    fun clearToken() {
        GlobalUserStore.INSTANCE.clearToken()
    }
}
