/*
 * Runs TapTap sign-in by handing an AuthContext to the first auth feature that can handle it. The
 * LoginResult that feature reports is turned into a TapUnionToken or an error on the stored
 * emitter. In the CN region the phone and pre-approve dialog features are tried before the normal
 * one, and the web auth cookie is cleared before each attempt.
 */
package com.xd.sdk.account.v2.domain.auth

import android.app.Fragment
import android.content.Intent
import com.xd.sdk.account.utils.TapOneKeySignInHelper
import com.xd.sdk.account.v2.base.AuthTask
import com.xd.sdk.account.v2.domain.auth.taptap.AliPhoneAuthFeature
import com.xd.sdk.account.v2.domain.auth.taptap.AuthContext
import com.xd.sdk.account.v2.domain.auth.taptap.IAuthFeature
import com.xd.sdk.account.v2.domain.auth.taptap.NormalAuthFeature
import com.xd.sdk.account.v2.domain.auth.taptap.PreApproveDialogAuthFeature
import com.xd.sdk.account.v2.domain.model.LoginException
import com.xd.sdk.account.v2.domain.model.TapUnionToken
import com.xd.sdk.account.v2.domain.model.UnionToken
import com.xd.intl.common.entities.LoginEntryType
import com.xd.intl.common.utils.XDConfigManager
import com.xd.sdk.common.utils.safeOnError
import com.xd.sdk.common.utils.safeOnSuccess
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.taptap.wrapper.LoginResult
import com.xd.sdk.taptap.wrapper.TapSDKWrapper
import io.reactivex.Single
import io.reactivex.SingleEmitter
import org.json.JSONObject

internal class TapTapAuthImpl : AuthTask {

    /**
     * Built on first use. Order matters because authorize takes the first feature whose canHandle
     * returns true, and NormalAuthFeature comes last as the fallback in every region.
     */
    private val authFeatureList: List<IAuthFeature> by lazy {
        mutableListOf<IAuthFeature>().apply {
            if (XDConfigManager.getInstance().isRegionTypeCN) {
                add(AliPhoneAuthFeature())
                add(PreApproveDialogAuthFeature())
            }
            add(NormalAuthFeature())
        }
    }
    private var resultEmitter: SingleEmitter<UnionToken>? = null

    override fun authorize(fragment: Fragment): Single<UnionToken> {
        return Single.create { emitter ->
            resultEmitter = emitter
            // With no attached activity, the create block returns without emitting.
            val activity = fragment.activity ?: return@create
            val authContext = AuthContext(activity, permissions = TapOneKeySignInHelper.getXDConfigTapPermissionList()) { result ->
                handleLoginResult(result)
            }
            if (XDConfigManager.getInstance().isRegionTypeCN) { // only for cn
                TapSDKWrapper.clearWebAuthCookie(activity)
            }
            // If no feature accepts the context, nothing runs and the Single stays pending.
            val taskHandler: IAuthFeature? = authFeatureList.firstOrNull { it.canHandle(authContext) }
            taskHandler?.execute(authContext)
        }
    }

    private fun handleLoginResult(result: LoginResult) {
        when (result) {
            is LoginResult.Success -> {
                // A failure here is only logged, and the emitter gets no signal.
                runCatching {
                    // optString yields an empty string for a missing key, so an absent kid, macKey
                    // or scope does not throw.
                    val accessTokenJSON: JSONObject = result.tokenJson
                    resultEmitter?.safeOnSuccess(
                        TapUnionToken(
                            type = LoginEntryType.TAP_TAP.getType(),
                            token = accessTokenJSON.optString("kid"),
                            macKey = accessTokenJSON.optString("macKey"),
                            scope = accessTokenJSON.optString("scope")
                        )
                    )
                }.onFailure { e ->
                    XDLogger.w("Failed to convert TapTap access token: ${e.message}")
                }
            }

            LoginResult.Cancel -> {
                resultEmitter?.safeOnError(LoginException.CancelException())
            }

            is LoginResult.Error -> {
                // Uses the throwable's message, or "unknown error" when there is none.
                resultEmitter?.safeOnError(
                    LoginException.ThirdPartyAuthException(result.throwable?.message ?: "unknown error"))
            }
        }
    }

    /**
     * No-op, because results come through the AuthContext callback.
     */
    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}
}
