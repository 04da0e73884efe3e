/*
 * Runs Steam login by building an authorization URL on a region-specific host and opening
 * SteamAuthActivity with it. The URL carries client and app ids, the auth type, a random state and
 * a callback URL. The receiver on a named local broadcast channel is registered inside
 * Single.create, after the state is generated. The sent state can therefore be compared with the
 * returned one. On any broadcast the receiver unregisters itself and checks the state and token.
 * It then completes resultEmitter with a SteamUnionToken, a cancel, or a ThirdPartyAuthException.
 * handleActivityResult is empty.
 */
package com.xd.intl.account.v2.domain.auth

import android.app.Fragment
import android.content.Intent
import android.net.Uri

import com.xd.intl.account.v2.base.AuthTask
import com.xd.sdk.account.v2.domain.model.LoginException
import com.xd.intl.account.v2.domain.model.SteamUnionToken
import com.xd.intl.account.v2.domain.model.UnionToken
import com.xd.third.login.ui.SteamAuthActivity
import com.xd.intl.common.entities.LoginEntryType
import com.xd.sdk.common.net.HostManager
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.core.utils.SimpleLocalBroadcastManager
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.common.utils.safeOnError
import com.xd.intl.common.utils.safeOnSuccess

import io.reactivex.Single
import io.reactivex.SingleEmitter

import java.util.Locale
import java.util.UUID

class SteamAuthImpl : AuthTask {

    /**
     * Set on each subscription and read by the receiver to deliver the outcome.
     */
    private var resultEmitter: SingleEmitter<UnionToken>? = null

    companion object {
        private const val CN_STEAM_AUTH_HOST = "https://login-cn.example"
        private const val GLOBAL_STEAM_AUTH_HOST = "https://login-global.example"
    }

    override fun authorize(fragment: Fragment): Single<UnionToken> {
        return Single.create { emitter ->
            resultEmitter = emitter

            val host = getSteamAuthUrl()
            val uri = try {
                Uri.parse(host)
            } catch (e: Exception) {
                // The parse failure is reported before any receiver is registered or any activity
                // is started.
                emitter.onError(
                    LoginException.ThirdPartyAuthException(
                        "parse steam authorization url error, please check."
                    )
                )
                return@create
            }

            // A fresh random value for each subscription; it is sent as the state parameter and
            // must come back unchanged in the broadcast.
            val stateSignature = UUID.randomUUID().toString()
            // Registered before the activity starts, so a result cannot be broadcast before
            // someone is listening; any older receiver is removed first.
            listenAuthResult(stateSignature)
            val builder = uri.buildUpon()
            val xdConfig = XDConfigManager.getInstance().xdConfig
            // With no config, client_id and app_id are simply omitted while the remaining
            // parameters are still appended.
            xdConfig?.let {
                builder.appendQueryParameter("client_id", it.clientId)
                builder.appendQueryParameter("app_id", it.appId)
            }
            // Locale.US keeps the lowercasing independent of the device locale, where, for
            // example, a Turkish locale would map "I" to a dotless i.
            builder.appendQueryParameter(
                "auth_type", LoginEntryType.STEAM.getName().lowercase(Locale.US)
            )
            builder.appendQueryParameter("state", stateSignature)
            // The callback URL is the same whichever region host is used.
            builder.appendQueryParameter(
                "callback_url",
                "https://api.example/v1/auth/steam/callback"
            )

            val url = builder.build().toString()

            if (EnvHelper.isLogDebuggable()) {
                XDLogger.d("Steam authorization url: $url")
            }
            // Without an attached activity nothing is launched and the Single stays pending.
            fragment.activity?.let {
                val intent = Intent(it, SteamAuthActivity::class.java)
                intent.putExtra("extra_bundle_url", url)
                it.startActivity(intent)
            }
        }
    }

    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    private fun getSteamAuthUrl(): String {

        // The region comes from the manager's CN flag, not from a regionType field.
        return if (XDConfigManager.getInstance().isRegionTypeCN) {
            HostManager.getReplacedHost(CN_STEAM_AUTH_HOST)
        } else {
            HostManager.getReplacedHost(GLOBAL_STEAM_AUTH_HOST)
        }
    }

    /**
     *  listen to broadcast after authorize start
     */
    private fun listenAuthResult(randomStateSignature: String) {
        val broadCastManager = SimpleLocalBroadcastManager.getBroadCastManager("broadcast_steam_auth")
        broadCastManager.unRegisterReceiver()
        broadCastManager.registerReceiver { resultCode, params ->
            broadCastManager.unRegisterReceiver()
            when (resultCode) {
                // success
                0 -> {
                    // A success code without params is treated as a failure.
                    if (params == null) {
                        resultEmitter?.safeOnError(
                            LoginException.ThirdPartyAuthException("Steam login params is empty.")
                        )
                        return@registerReceiver
                    }
                    try {
                        val state = params["state"] as? String
                        // A missing or non-String state casts to null, which never equals the
                        // generated UUID string, so it is rejected too.
                        if (randomStateSignature != state) {
                            resultEmitter?.safeOnError(
                                LoginException.ThirdPartyAuthException("Steam login state is not match.")
                            )
                            return@registerReceiver
                        }

                        val token = params["token"] as? String
                        // A missing, non-String or empty token is rejected before any
                        // SteamUnionToken is built.
                        if (token.isNullOrEmpty()) {
                            resultEmitter?.safeOnError(
                                LoginException.ThirdPartyAuthException("Steam login token is empty.")
                            )
                            return@registerReceiver
                        }

                        // grantType is optional and stays null when it is absent.
                        val grantType =
                            params["grantType"] as? String

                        resultEmitter?.safeOnSuccess(SteamUnionToken(token = token, grantType = grantType))
                    } catch (e: Exception) {
                        resultEmitter?.safeOnError(
                            LoginException.ThirdPartyAuthException("Steam login on receive error: ${e.message}")
                        )
                    }
                }
                // cancelled
                1 -> {
                    resultEmitter?.safeOnError(LoginException.CancelException())
                }
                else -> {
                    // For unknown codes, the reason is used only if it is a String; otherwise the
                    // message is "invalid result".
                    val reason = params?.get("reason") as? String
                    resultEmitter?.safeOnError(
                        LoginException.ThirdPartyAuthException(reason ?: "invalid result")
                    )
                }
            }
        }
    }
}
