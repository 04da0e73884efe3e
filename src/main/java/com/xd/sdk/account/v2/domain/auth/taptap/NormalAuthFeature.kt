/*
 * An auth feature whose canHandle accepts any context and whose execute starts a TapSDKWrapper
 * login with default LoginOptions and the context's permissions and callback.
 */
package com.xd.sdk.account.v2.domain.auth.taptap

import com.xd.sdk.taptap.wrapper.TapSDKWrapper
import com.xd.sdk.taptap.wrapper.model.LoginOptions

class NormalAuthFeature : IAuthFeature {
    override fun canHandle(authContext: AuthContext): Boolean {
        return true
    }

    override fun execute(authContext: AuthContext) {
        TapSDKWrapper.login(
            authContext.activity, authContext.permissions,
            options = LoginOptions(),
            callback = authContext.callback
        )
    }
}
