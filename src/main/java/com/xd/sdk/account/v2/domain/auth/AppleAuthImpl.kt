/*
 * Runs Apple sign-in through a web page: it builds an Apple authorize URL from the region's
 * redirect host and the configured Apple service ID, then opens AppleAuthActivity with that URL.
 * The outcome comes back on a local broadcast channel. authorize registers the receiver at once,
 * but the Single stores its emitter in resultEmitter only when subscribed, so the receiver and the
 * Single share that field. The receiver is removed after its first broadcast and when the Single
 * is disposed.
 */
package com.xd.sdk.account.v2.domain.auth

import android.app.Fragment
import android.content.Intent
import com.xd.sdk.account.v2.base.AuthTask
import com.xd.sdk.account.v2.domain.model.AppleUnionToken
import com.xd.sdk.account.v2.domain.model.LoginException
import com.xd.sdk.account.v2.domain.model.UnionToken
import com.xd.third.login.ui.AppleAuthActivity
import com.xd.intl.common.base.RegionType
import com.xd.sdk.common.net.HostManager
import com.xd.sdk.common.net.config.ApiEndpoint
import com.xd.intl.common.utils.XDConfigManager
import com.xd.sdk.common.utils.safeOnError
import com.xd.sdk.common.utils.safeOnSuccess
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.core.utils.SimpleLocalBroadcastManager
import io.reactivex.Single
import io.reactivex.SingleEmitter
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

internal class AppleAuthImpl : AuthTask {

    /**
     * Set on subscription and read by the broadcast receiver. If a result arrives while this is
     * still null, the result is dropped.
     */
    private var resultEmitter: SingleEmitter<UnionToken>? = null

    override fun authorize(fragment: Fragment): Single<UnionToken> {
        // Runs when authorize is called, not on subscribe, and replaces any receiver left from an
        // earlier call.
        listenAuthResult()
        return Single
            .create { emitter ->
                resultEmitter = emitter
                // Disposing removes the receiver, so a late broadcast cannot reach a disposed
                // emitter.
                emitter.setCancellable {
                    SimpleLocalBroadcastManager.getBroadCastManager(BROADCAST_NAME).unRegisterReceiver()
                }

                val parsedUrl = getAppleAuthUrl()
                if (EnvHelper.isLogDebuggable()) {
                    XDLogger.d("Apple authorization url: $parsedUrl")
                }

                if (parsedUrl.isNullOrEmpty()) {
                    resultEmitter?.safeOnError(LoginException.ThirdPartyAuthException("parse apple authorization url error, please check."))
                } else {
                    // Without an attached activity nothing is launched, and the Single emits
                    // nothing until it is disposed.
                    val activity = fragment.activity
                    if (activity != null) {
                        activity.startActivity(
                            Intent(activity, AppleAuthActivity::class.java).apply {
                                putExtra("extra_bundle_url", parsedUrl)
                            }
                        )
                    }
                }
            }
    }

    private fun listenAuthResult() {
        val broadCastManager = SimpleLocalBroadcastManager.getBroadCastManager(BROADCAST_NAME)
        broadCastManager.unRegisterReceiver()
        broadCastManager.registerReceiver { what, v ->
            // 0: success, 1: cancelled, anything else: failure
            when (what) {
                0 -> {
                    // Both values are optional: a missing key or a non-string value becomes null
                    // rather than failing.
                    val appleCode: String? = v?.get("xdg_apple_code") as? String
                    val appleToken: String? = v?.get("xdg_apple_token") as? String
                    resultEmitter?.safeOnSuccess(AppleUnionToken(token = appleToken, code = appleCode))
                }
                1 -> {
                    resultEmitter?.safeOnError(LoginException.CancelException())
                }
                else -> {
                    val reason = (v?.get("reason") as? String) ?: "invalid result"
                    resultEmitter?.safeOnError(LoginException.ThirdPartyAuthException(reason))
                }
            }
            // Unregisters after any outcome, so each registration handles one broadcast.
            broadCastManager.unRegisterReceiver()
        }
    }

    private fun getAppleAuthUrl(): String? {
        val xdConfig = XDConfigManager.getInstance().xdConfig
        val host = if (xdConfig != null) getHost(xdConfig.regionType) else ""
        val appleServiceId = xdConfig?.appleConfig?.serviceId.orEmpty()
        if (appleServiceId.isEmpty()) {
            XDLogger.e("getAppleAuthUrl error, appleServiceId is empty")
            return null
        }
        try {
            val encodedRedirectUri = URLEncoder.encode(host + APPLE_REDIRECT_URI, "utf-8")
            // URLEncoder turns the space into +, giving code+id_token; the scope likewise becomes
            // name+email.
            val encodedResponseType = URLEncoder.encode("code id_token", "utf-8")
            val encodedScopes = URLEncoder.encode("name email", "utf-8")
            // With form_post, Apple posts the result to the redirect URI instead of adding it to a
            // URL.
            return "https://appleid.apple.com/auth/authorize?" +
                    "client_id=${URLEncoder.encode(appleServiceId, "utf-8")}&" +
                    "redirect_uri=$encodedRedirectUri&" +
                    "response_type=$encodedResponseType&" +
                    "response_mode=form_post&" +
                    "scope=$encodedScopes"
        } catch (e: UnsupportedEncodingException) {
            XDLogger.e("getAppleAuthUrl error, $e")

            return null
        }
    }

    private fun getHost(type: RegionType): String {
        return HostManager.getReplacedHost(ApiEndpoint.REDIRECT_URI.getByRegionType(type))
    }

    /**
     * No-op, because the outcome arrives by broadcast rather than through onActivityResult.
     */
    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    companion object {

        private const val BROADCAST_NAME = "broadcast_apple_auth"
        private const val APPLE_REDIRECT_URI = "/api/login/v1/apple/web/callback"
    }
}
