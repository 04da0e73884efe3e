/*
 * Runs a one-key sign-in through the ISC service XDThirdLoginCN before the TapSDKWrapper login.
 * canHandle admits it only in the CN region when web login and isAliPhoneAuthEnvAvailable are both
 * true, and execute starts the token request. The service callback sends a token to
 * handleTokenResult, a cancel straight to the context's callback, and a switch request to a login
 * that carries the switch type. An IscException from the call, or a missing token, falls back to a
 * plain login or the confirm dialog.
 */
package com.xd.sdk.account.v2.domain.auth.taptap

import com.xd.sdk.account.analytics.LoginLogger
import com.xd.sdk.account.callback.IGetOneKeySignInTokenCallback
import com.xd.sdk.account.callback.SwitchType
import com.xd.sdk.account.ui.TapTapSignInConfirmDialogFragment
import com.xd.intl.common.utils.XDConfigManager
import com.xd.sdk.core.isc.IscException
import com.xd.sdk.core.isc.IscServiceManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.taptap.wrapper.LoginResult
import com.xd.sdk.taptap.wrapper.TapSDKWrapper
import com.xd.sdk.taptap.wrapper.model.LoginOptions

class AliPhoneAuthFeature : IAuthFeature {
    private fun getAliPhoneAuthToken(authContext: AuthContext) {
        try {
            // Service and method are looked up by name at run time; an IscException thrown here
            // triggers the plain-login fallback in the catch.
            IscServiceManager.getService("XDThirdLoginCN").getMethod("startAliOneKeySignIn").call(
                authContext.activity,
                authContext.permissions,
                object : IGetOneKeySignInTokenCallback {
                    override fun onTokenResult(token: String?, extras: String?, permissions: Array<out String>?) {
                        handleTokenResult(authContext, token, extras, permissions)
                    }

                    override fun onLoginCancel() {
                        authContext.callback.onLoginResult(LoginResult.Cancel)
                    }

                    override fun onLoginSwitch(switchType: SwitchType) {
                        // This when is exhaustive over the two SwitchType cases, so any new
                        // subtype needs its own trace step here.
                        val traceStep = when (switchType) {
                            is SwitchType.Switch2Email -> {
                                "sso_email"
                            }

                            is SwitchType.Switch2Phone -> {
                                "sso_phone"
                            }
                        }
                        LoginLogger.getInstance()
                            .continueTapTapWebLoginPage(traceStep, null)
                        // Continues with a login whose options carry the chosen switch type.
                        TapSDKWrapper.login(
                            authContext.activity,
                            authContext.permissions,
                            options = LoginOptions(switchType = switchType.type),
                            callback = authContext.callback
                        )
                    }
                }
            )
        } catch (e: IscException) {
            // Fall back to the regular web login when the one-key sign-in service is unavailable
            "get ali phone auth token error: $e".let {
                XDLogger.w(it)
                LoginLogger.getInstance()
                    .continueTapTapWebLoginPage("sso_fail", it)
            }

            TapSDKWrapper.login(
                authContext.activity,
                authContext.permissions,
                options = LoginOptions(),
                callback = authContext.callback
            )
        }
    }

    private fun handleTokenResult(
        context: AuthContext,
        token: String?,
        extras: String?,
        permissions: Array<out String>?
    ) {
        if (EnvHelper.isLogDebuggable()) {
            // A present token is masked as ***; only a null or empty token is printed as is.
            XDLogger.i("onTokenResult: ${if (token.isNullOrEmpty()) token else "***"}, extras: $extras, permissions: ${permissions?.contentToString()}")
        }
        if (token.isNullOrEmpty()) {
            LoginLogger.getInstance()
                .continueTapTapWebLoginPage("sso_fail", extras)
            // With no token, a false isTapTapPostAuthEnable means the user confirms in a dialog
            // before a preferredAuthorization login; otherwise a default login starts at once.
            if (!isTapTapPostAuthEnable()) {
                val dialog = TapTapSignInConfirmDialogFragment.newInstance(
                    callback = object : TapTapSignInConfirmDialogFragment.ITapSignInConfirmListener {
                        override fun onOneKeySignIn(permissionArray: Array<String>?) {
                            TapSDKWrapper.login(
                                context.activity,
                                permissionArray ?: context.permissions,
                                options = LoginOptions(preferredAuthorization = true),
                                callback = context.callback
                            )
                        }

                        override fun onSignInCancel() {
                            context.callback.onLoginResult(LoginResult.Cancel)
                        }
                    }
                )
                if (!dialog.isAdded) {
                    dialog.show(
                        context.activity.fragmentManager,
                        "TapTapSignInConfirmDialogFragment"
                    )
                }
            } else {
                TapSDKWrapper.login(
                    context.activity,
                    permissions?.let { arrayOf(*it) } ?: context.permissions,
                    options = LoginOptions(),
                    callback = context.callback
                )
            }
            // Stops here so the success trace and the token login below run only when a token
            // exists.
            return
        }
        LoginLogger.getInstance()
            .continueTapTapWebLoginPage("sso_success", extras)
        TapSDKWrapper.login(
            context.activity, permissions?.let { arrayOf(*it) } ?: context.permissions,
            options = LoginOptions(!isTapTapPostAuthEnable(), token),
            callback = context.callback
        )
    }

    /**
     * All three checks must hold, evaluated left to right with short-circuiting.
     */
    override fun canHandle(authContext: AuthContext): Boolean {
        return XDConfigManager.getInstance().isRegionTypeCN
                && TapSDKWrapper.isWebLogin(authContext.activity)
                && isAliPhoneAuthEnvAvailable()
    }

    override fun execute(authContext: AuthContext) {
        getAliPhoneAuthToken(authContext)
    }
}
