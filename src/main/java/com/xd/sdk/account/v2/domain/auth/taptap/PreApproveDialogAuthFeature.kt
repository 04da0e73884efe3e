/*
 * Shows TapTapSignInConfirmDialogFragment and logs in only after the user confirms. Confirming
 * calls TapSDKWrapper.login with preferredAuthorization set. Cancelling reports LoginResult.Cancel
 * to the context's callback.
 */
package com.xd.sdk.account.v2.domain.auth.taptap

import com.xd.sdk.account.ui.TapTapSignInConfirmDialogFragment
import com.xd.intl.common.utils.XDConfigManager
import com.xd.sdk.taptap.wrapper.LoginResult
import com.xd.sdk.taptap.wrapper.TapSDKWrapper
import com.xd.sdk.taptap.wrapper.model.LoginOptions

class PreApproveDialogAuthFeature : IAuthFeature {
    override fun canHandle(authContext: AuthContext): Boolean {
        return XDConfigManager.getInstance().isRegionTypeCN
                && !isTapTapPostAuthEnable()
                && (!TapSDKWrapper.isWebLogin(authContext.activity)
                || !isAliPhoneAuthEnvAvailable())
    }

    override fun execute(authContext: AuthContext) {
        val dialog = TapTapSignInConfirmDialogFragment.newInstance(
            callback = object : TapTapSignInConfirmDialogFragment.ITapSignInConfirmListener {
                override fun onOneKeySignIn(permissionArray: Array<String>?) {
                    TapSDKWrapper.login(
                        authContext.activity,
                        permissionArray ?: authContext.permissions,
                        options = LoginOptions(preferredAuthorization = true),
                        callback = authContext.callback
                    )
                }

                override fun onSignInCancel() {
                    authContext.callback.onLoginResult(LoginResult.Cancel)
                }
            }
        )
        if (!dialog.isAdded) {
            dialog.show(
                authContext.activity.fragmentManager,
                "TapTapSignInConfirmDialogFragment"
            )
        }
    }
}
