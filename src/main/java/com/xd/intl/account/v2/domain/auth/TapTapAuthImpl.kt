/*
 * Runs a TapTap login as an RxJava Single that yields a UnionToken, and in the CN region can also
 * set up a one-key phone sign-in fallback through the "XDThirdLoginCN" service. authorize stores
 * the subscriber's emitter in resultEmitter, registers a login-result callback and then starts the
 * TapTap login. That callback completes the emitter with a token or an error and then calls
 * releaseTapLogin. The fallback's token, switch or failure is passed on through continueWebLogin.
 */
package com.xd.intl.account.v2.domain.auth

import android.app.Activity
import android.app.Fragment
import android.content.Context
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
import com.xd.intl.account.utils.TapOneKeySignInHelper
import com.xd.intl.account.v2.base.AuthTask
import com.xd.sdk.account.v2.domain.model.LoginException
import com.xd.intl.account.v2.domain.model.TapUnionToken
import com.xd.intl.account.v2.domain.model.UnionToken
import com.xd.intl.common.entities.LoginEntryType
import com.xd.intl.common.tracker.aliyun.LoginLogger
import com.xd.sdk.core.utils.EnvHelper
import com.xd.intl.common.utils.safeOnError
import com.xd.intl.common.utils.safeOnSuccess
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.utils.XDLogger

import io.reactivex.Single
import io.reactivex.SingleEmitter

class TapTapAuthImpl : AuthTask {
    /**
     * Shared by authorize and the login-result callback; each authorize call replaces it, so only
     * the latest subscriber receives a result.
     */
    private var resultEmitter: SingleEmitter<UnionToken>? = null

    override fun authorize(fragment: Fragment): Single<UnionToken> {
        return Single.create { emitter ->
            resultEmitter = emitter
            // The same call with false is repeated in releaseTapLogin, so each login starts and
            // ends with it.
            e_2.c().i(false)
            val activity = fragment.activity
            if (activity != null) {
                registerAliAuthFallbackLoginCallback(activity)
                clearTapWebAuthCookie(activity)
                // The callback is registered before startTapLogin so that the result has a
                // receiver; when the fragment has no activity, nothing is started and the emitter
                // is not signalled.
                TapLoginHelper.registerLoginCallback(generateTapLoginResultCallback())
                TapLoginHelper.startTapLogin(
                    activity,
                    *TapOneKeySignInHelper.getXDConfigTapPermissionList()
                )
            }
        }
    }

    /**
     * Does nothing; results reach the emitter only through the callback registered in authorize.
     */
    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    @Suppress("DEPRECATION")
    private fun registerAliAuthFallbackLoginCallback(activity: Activity) {
        // The fallback is only set up for the CN region.
        if (!XDConfigManager.getInstance().isRegionTypeCN) {
            return
        }
        // Stays false when the service call throws IscException, so a failed check skips the
        // fallback rather than failing the login.
        var isAvailable = false
        try {
            val result =
                IscServiceManager.service("XDThirdLoginCN").method("isEnvAvailable").call()
            isAvailable = result as Boolean
        } catch (e: IscException) {
            XDLogger.w("get ali phone auth current process available error: $e")
        }
        if (isAvailable) {
            // The lambda receives a permissions array and forwards it unchanged to
            // startAliAuthFallbackLogin.
            i_2.c().g {
                startAliAuthFallbackLogin(activity, it)
            }
        }
    }

    @Suppress("DEPRECATION")
    private fun startAliAuthFallbackLogin(activity: Activity, permissions: Array<String>?) {
        try {
            IscServiceManager.service("XDThirdLoginCN")
                .method("startAliOneKeySignIn")
                .call(activity, permissions, object : IGetOneKeySignInTokenCallback {
                    override fun onTokenResult(token: String?, extras: String?, tokenPermissions: Array<out String>?) {
                        // Forwards the permissions given to startAliAuthFallbackLogin rather than
                        // tokenPermissions.
                        continueWebLogin(token, null, extras, permissions = permissions)
                    }

                    override fun onLoginSwitch(switchTo: SwitchType) {
                        // No token, so continueWebLogin takes its empty-token branch and labels
                        // the page by switchTo.
                        continueWebLogin(null, switchTo, null)
                    }

                    override fun onLoginCancel() {
                        i_2.c().e()?.a()
                    }
                })
        } catch (e: IscException) {
            // The message is passed as extras with a null token, so continueWebLogin logs
            // "sso_fail" and continues with no token.
            val msg = "get ali phone auth token error: $e"
            XDLogger.w(msg)
            continueWebLogin(null, null, msg)
        }
    }

    private fun generateTapLoginResultCallback(): TapLoginHelper.TapLoginResultCallback {
        return object : TapLoginHelper.TapLoginResultCallback {
            override fun onLoginSuccess(token: AccessToken?) {
                // A result that arrives after the subscriber disposed is logged and dropped, and
                // releaseTapLogin is still called on this path.
                if (resultEmitter?.isDisposed == true) {
                    XDLogger.w("OtpLogin emitter is disposed")
                    releaseTapLogin()
                    return
                }
                // kid and mac_key stay null when token is null; the permission string is then
                // empty.
                resultEmitter?.safeOnSuccess(
                    TapUnionToken(
                        LoginEntryType.TAP_TAP.type,
                        token?.kid,
                        token?.mac_key,
                        convertTapAccessToken(token)
                    )
                )
                // Releasing after emitting unregisters this callback, so a second result for the
                // same login is not delivered here.
                releaseTapLogin()
            }

            override fun onLoginError(e: AccountGlobalError?) {
                if (resultEmitter?.isDisposed == true) {
                    XDLogger.w("OtpLogin emitter is disposed")
                    releaseTapLogin()
                    return
                }
                resultEmitter?.safeOnError(
                    LoginException.ThirdPartyAuthException(
                        e?.toJsonString() ?: "unknown error"
                    )
                )
                releaseTapLogin()
            }

            override fun onLoginCancel() {
                if (resultEmitter?.isDisposed == true) {
                    XDLogger.w("OtpLogin emitter is disposed")
                    releaseTapLogin()
                    return
                }
                resultEmitter?.safeOnError(LoginException.CancelException())
                releaseTapLogin()
            }
        }
    }

    private fun clearTapWebAuthCookie(context: Context) {
        // The cookie is cleared only in the CN region when the TapTap app is not installed.
        if (XDConfigManager.getInstance().isRegionTypeCN && !TapGameUtil.isTapTapInstalled(context)) {
            TapOneKeySignInHelper.clearTapWebAuthCookie()
        }
    }

    /**
     * Joins the scopes with commas, for example ["public_profile", "user_friends"] gives
     * "public_profile,user_friends"; a null token or a null or empty scope set gives "".
     */
    private fun convertTapAccessToken(accessToken: AccessToken?): String {
        val permissionsBuilder = StringBuilder()
        accessToken?.scopeSet?.run {
            if (isNullOrEmpty()) null else this
        }?.let {
            it.forEachIndexed { index, s ->
                permissionsBuilder.append(s)
                if (index != accessToken.scopeSet.size - 1) {
                    permissionsBuilder.append(",")
                }
            }
        }
        return permissionsBuilder.toString()
    }

    /**
     * Undoes what authorize set up: the callback registration and the state changes made before
     * the login started.
     */
    private fun releaseTapLogin() {
        TapLoginHelper.unregisterLoginCallback()
        i_2.c().j()
        e_2.c().i(false)
    }

    @Suppress("DEPRECATION")
    private fun continueWebLogin(
        token: String?,
        switchTo: SwitchType? = null,
        extras: String?,
        permissions: Array<out String>? = null
    ) {
        if (EnvHelper.isLogDebuggable()) {
            XDLogger.i("onTokenResult: $token, onLoginSwitch: $switchTo, extras: $extras, permissions: ${permissions?.contentToString()}")
        }
        // An empty token counts as no token. For example, switchTo Switch2Email logs "sso_email"
        // and calls b(null, type, …), while switchTo null logs "sso_fail".
        if (token.isNullOrEmpty()) {
            // When e() returns null, nothing is logged or continued in either branch.
            i_2.c().e()?.let {
                LoginLogger.getInstance().continueTapTapWebLoginPage(
                    when (switchTo) {
                        is SwitchType.Switch2Phone -> "sso_phone"
                        is SwitchType.Switch2Email -> "sso_email"
                        else -> "sso_fail"
                    }, extras
                )
                // A null permissions array is spread as an empty varargs list.
                it.b(null, switchTo?.type, *(permissions ?: emptyArray()))
            }
        } else {
            i_2.c().e()?.let {
                LoginLogger.getInstance().continueTapTapWebLoginPage("sso_success", extras)
                it.b(token, switchTo?.type, *(permissions ?: emptyArray()))
            }
        }
    }

}
