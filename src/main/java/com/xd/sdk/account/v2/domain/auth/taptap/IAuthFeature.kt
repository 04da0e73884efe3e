package com.xd.sdk.account.v2.domain.auth.taptap

/**
 * One way of running the TapTap login; the first feature that can handle the context runs it.
 */
interface IAuthFeature {
    fun canHandle(authContext: AuthContext): Boolean

    fun execute(authContext: AuthContext)
}
