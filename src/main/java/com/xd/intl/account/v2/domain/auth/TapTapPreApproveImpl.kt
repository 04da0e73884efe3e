/*
 * Runs a TapTap sign-in as an RxJava Single that succeeds with a TapUnionToken or fails with a
 * LoginException. authorize stores the emitter in resultEmitter, then either starts the TapTap
 * login directly or, in the CN region, first shows a confirm dialog or hooks a phone-auth one-key
 * step into the web login. The callback set up by startTapLogin is where login outcomes resolve
 * the emitter, and each path that resolves it ends in releaseTapLogin, which undoes the
 * registrations and passes false to the e_2 call made with true at the start. The phone-auth step
 * reaches the XDThirdLoginCN service by name through IscServiceManager and feeds its outcome back
 * into the web login through continueWebLogin.
 */
package com.xd.intl.account.v2.domain.auth

import android.app.Activity
import android.app.Fragment
import android.content.Intent
import com.taptap.sdk.AccessToken
import com.taptap.sdk.AccountGlobalError
import com.taptap.sdk.TapLoginHelper
import com.taptap.sdk.e_2
import com.taptap.sdk.i_2
import com.tds.common.isc.IscException
import com.tds.common.isc.IscServiceManager
import com.tds.common.utils.TapGameUtil
import com.xd.intl.account.callback.IGetOneKeySignInTokenCallback
import com.xd.intl.account.callback.SwitchType
import com.xd.intl.account.ui.TapTapSignInConfirmActivity
import com.xd.intl.account.ui.TapTapSignInConfirmDialogFragment
import com.xd.intl.account.utils.TapOneKeySignInHelper
import com.xd.intl.account.utils.TapSignInConfirmManager
import com.xd.intl.account.v2.base.AuthTask
import com.xd.sdk.account.v2.domain.model.LoginException
import com.xd.intl.account.v2.domain.model.TapUnionToken
import com.xd.intl.account.v2.domain.model.UnionToken
import com.xd.intl.common.entities.LoginEntryType
import com.xd.intl.common.tracker.aliyun.LoginLogger
import com.xd.sdk.core.utils.EnvHelper
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.common.utils.safeOnError
import com.xd.intl.common.utils.safeOnSuccess
import io.reactivex.Single
import io.reactivex.SingleEmitter

class TapTapPreApproveImpl : AuthTask {

    /**
     * Null until the first subscription; each new subscription overwrites it, so the login
     * callbacks always resolve the emitter of the most recent authorize call.
     */
    private var resultEmitter: SingleEmitter<UnionToken>? = null

    override fun authorize(fragment: Fragment): Single<UnionToken> {
        // Nothing runs until the Single is subscribed; each subscription starts a fresh login
        // flow.
        return Single.create { emitter ->
            resultEmitter = emitter
            // With no attached activity the block returns without emitting, so the Single neither
            // succeeds nor fails.
            val activity = fragment.activity ?: return@create

            if (XDConfigManager.getInstance().isRegionTypeCN()) {
                e_2.c().i(true)
                TapOneKeySignInHelper.clearTapWebAuthCookie()

                // The dialog is shown when TapTap is installed, or when it is missing and phone
                // auth is unavailable; only a missing TapTap with phone auth available falls
                // through to the hook below.
                if (TapGameUtil.isTapTapInstalled(activity) || !isAliPhoneAuthEnvAvailable()) {
                    val tapTapSignInConfirmDialogFragment =
                        TapTapSignInConfirmDialogFragment.newInstance(
                            object : TapTapSignInConfirmDialogFragment.ITapSignInConfirmListener {
                                override fun onOneKeySignIn(permissionArray: Array<out String>) {
                                    startTapLogin(activity, permissionArray)
                                }

                                override fun onSignInCancel() {
                                    // Cancelling the dialog fails the Single with CancelException
                                    // and then releases the login state.
                                    resultEmitter?.safeOnError(LoginException.CancelException())
                                    releaseTapLogin()
                                }
                            },
                        )
                    // Guards against showing the same fragment instance twice.
                    if (!tapTapSignInConfirmDialogFragment.isAdded) {
                        tapTapSignInConfirmDialogFragment.show(
                            activity.fragmentManager,
                            "TapTapSignInConfirmDialogFragment",
                        )
                    }
                    return@create
                }
                // The lambda is only stored here; it runs later with the permissions passed to it,
                // and the login itself still starts at the call below.
                if (isAliPhoneAuthEnvAvailable()) {
                    // Route the web login's one-key request through Aliyun phone auth
                    i_2.c().g { permissionArray ->
                        getAliPhoneAuthToken(activity, permissionArray)
                    }
                }
            }
            // Reached outside the CN region and on the CN phone-auth fall-through, using the
            // permission list from XD config.
            startTapLogin(activity, TapOneKeySignInHelper.getXDConfigTapPermissionList())
        }
    }

    /**
     * Picks one of three outcomes: a non-empty token logs sso_success and passes the token on; no
     * token but a switch type logs sso_email, sso_phone or sso_fail and passes the switch type;
     * neither opens the confirm activity. A null permissions array is spread as an empty one.
     */
    private fun continueWebLogin(
        activity: Activity,
        token: String?,
        switchType: SwitchType?,
        extras: String?,
        permissions: Array<out String>?
    ) {
        // Only logged when debugging is enabled because the message contains the raw token.
        if (EnvHelper.isLogDebuggable()) {
            val permissionsStr = permissions?.contentToString()
            XDLogger.i(
                "onTokenResult: $token, onLoginSwitch: $switchType, extras: $extras, " +
                        "permissions: $permissionsStr"
            )
        }
        if (token.isNullOrEmpty()) {
            if (switchType == null) {
                // The listener is registered before the activity starts so it is in place when the
                // user chooses; both of its methods remove it, so it handles one choice only.
                TapSignInConfirmManager.getInstance()
                    .registerSignInConfirmListener(
                        object : TapTapSignInConfirmDialogFragment.ITapSignInConfirmListener {
                            override fun onOneKeySignIn(permissionArray: Array<out String>) {
                                // Retrying from the confirm page passes no token and no switch
                                // type, only the permissions the user picked.
                                i_2.c().e()?.let {
                                    LoginLogger.getInstance().continueTapTapWebLoginPage(
                                        "sso_fail", extras
                                    )
                                    it.b(
                                        null,
                                        null,
                                        *permissionArray
                                    )
                                }
                                TapSignInConfirmManager.getInstance()
                                    .removeSignInConfirmListener()
                            }

                            override fun onSignInCancel() {
                                i_2.c().e()?.a()
                                TapSignInConfirmManager.getInstance()
                                    .removeSignInConfirmListener()
                            }
                        }
                    )
                activity.startActivity(Intent(activity, TapTapSignInConfirmActivity::class.java))
            } else {
                // Any switch type other than email or phone is logged as sso_fail but still passed
                // on.
                i_2.c().e()?.let {
                    LoginLogger.getInstance().continueTapTapWebLoginPage(
                        when (switchType) {
                            is SwitchType.Switch2Email -> "sso_email"
                            is SwitchType.Switch2Phone -> "sso_phone"
                            else -> "sso_fail"
                        }, extras
                    )
                    it.b(
                        null,
                        switchType.type,
                        *(permissions ?: emptyArray())
                    )
                }
            }
        } else {
            i_2.c().e()?.let {
                LoginLogger.getInstance().continueTapTapWebLoginPage("sso_success", extras)
                it.b(
                    token,
                    switchType?.type,
                    *(permissions ?: emptyArray())
                )
            }
        }

    }

    /**
     * Asks the XDThirdLoginCN service for a one-key token and routes every outcome into
     * continueWebLogin; a cancel goes to i_2.c().e()?.a() instead.
     */
    private fun getAliPhoneAuthToken(activity: Activity, permissions: Array<out String>) {
        try {
            IscServiceManager
                .service("XDThirdLoginCN")
                .method("startAliOneKeySignIn")
                .call(
                    activity,
                    permissions,
                    object : IGetOneKeySignInTokenCallback {
                        override fun onTokenResult(
                            token: String?,
                            extras: String?,
                            tokenPermissions: Array<out String>?
                        ) {
                            // The permissions forwarded are the ones this method received, not
                            // tokenPermissions.
                            continueWebLogin(activity, token, null, extras, permissions)
                        }

                        override fun onLoginSwitch(switchType: SwitchType) {
                            continueWebLogin(activity, null, switchType, null, null)
                        }

                        override fun onLoginCancel() {
                            i_2.c().e()?.a()
                        }
                    },
                )
        } catch (e: IscException) {
            // A failed service call is treated like a missing token with no switch, so the confirm
            // activity opens with this message as extras.
            val errMsg = "get ali phone auth token error: $e"
            XDLogger.w(errMsg)
            continueWebLogin(activity, null, null, errMsg, null)
        }
    }

    /**
     * Any IscException leaves ret false, so the phone-auth branch is skipped.
     */
    private fun isAliPhoneAuthEnvAvailable(): Boolean {
        var ret = false
        try {
            ret = IscServiceManager.service("XDThirdLoginCN").method("isEnvAvailable").call() as Boolean
        } catch (e: IscException) {
            XDLogger.w("get ali phone auth current process available error: $e")
        }
        return ret
    }

    private fun startTapLogin(activity: Activity, permissionArray: Array<out String>) {
        // The callback is registered before the login starts so no result can arrive while it is
        // missing.
        TapLoginHelper.registerLoginCallback(generateTapLoginResultCallback())
        TapLoginHelper.startTapLogin(activity, *(permissionArray))
    }

    /**
     * Each method checks whether the emitter was disposed; if so it logs a warning, calls
     * releaseTapLogin and returns, otherwise it emits its result and then calls releaseTapLogin.
     */
    private fun generateTapLoginResultCallback(): TapLoginHelper.TapLoginResultCallback {
        return object : TapLoginHelper.TapLoginResultCallback {
            override fun onLoginSuccess(token: AccessToken?) {
                resultEmitter?.let {
                    if (it.isDisposed) {
                        XDLogger.w("OtpLogin emitter is disposed")
                        releaseTapLogin()
                        return
                    }
                }
                resultEmitter?.run {
                    // kid and macKey stay null when the token is null, and tokens becomes an empty
                    // string.
                    safeOnSuccess(
                        TapUnionToken(
                            loginEntryType = LoginEntryType.TAP_TAP.type,
                            kid = token?.kid,
                            macKey = token?.mac_key,
                            tokens = convertTapAccessToken(token)
                        )
                    )
                }
                releaseTapLogin()
            }

            override fun onLoginCancel() {
                resultEmitter?.let {
                    if (it.isDisposed) {
                        XDLogger.w("OtpLogin emitter is disposed")
                        releaseTapLogin()
                        return
                    }
                }
                resultEmitter?.run {
                    safeOnError(LoginException.CancelException())
                }
                releaseTapLogin()
            }

            override fun onLoginError(e: AccountGlobalError?) {
                resultEmitter?.let {
                    if (it.isDisposed) {
                        XDLogger.w("OtpLogin emitter is disposed")
                        releaseTapLogin()
                        return
                    }
                }
                resultEmitter?.run {
                    // A null error is reported as "unknown error".
                    safeOnError(LoginException.ThirdPartyAuthException(e?.toJsonString() ?: "unknown error"))
                }
                releaseTapLogin()
            }
        }

    }

    /**
     * Joins the token's scopes with commas; a null token, null scopes or an empty scope set gives
     * an empty string.
     */
    private fun convertTapAccessToken(token: AccessToken?): String {
        val stringBuilder = StringBuilder()
        token
            ?.scopeSet
            ?.takeIf {
                it.isNotEmpty()
            }
            ?.let {
                it.forEachIndexed { index, str ->
                    stringBuilder.append(str)
                    // Skipping the comma after the last index avoids a trailing separator, so
                    // scopes a, b, c become "a,b,c".
                    if (index != token.scopeSet.size - 1) {
                        stringBuilder.append(",")
                    }
                }
            }

        return stringBuilder.toString()
    }

    /**
     * Unregisters the callback from startTapLogin and passes false to the e_2 call that authorize
     * made with true; i_2.c().j() also runs here.
     */
    private fun releaseTapLogin() {
        TapLoginHelper.unregisterLoginCallback()
        i_2.c().j()
        e_2.c().i(false)
    }

    /**
     * Left empty because results arrive through the callback registered in startTapLogin.
     */
    override fun handleActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
    }
}
