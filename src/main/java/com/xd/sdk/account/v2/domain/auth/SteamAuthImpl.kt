/*
 * Runs Steam sign-in through SteamAuthActivity. On subscription it takes the region's login
 * endpoint, appends client, app, auth type, a random state and a callback URL, and launches the
 * activity with the result. A local broadcast receiver, registered only once the URL parses,
 * reports back through the stored emitter. Success needs a non-null bundle, a state equal to the
 * one sent and a non-empty token; any other result, or a cancel, makes the Single fail. The
 * receiver unregisters on its first broadcast and on disposal.
 */
package com.xd.sdk.account.v2.domain.auth

import android.app.Fragment
import android.content.Intent
import android.net.Uri
import com.xd.sdk.account.v2.base.AuthTask
import com.xd.sdk.account.v2.domain.model.LoginException
import com.xd.sdk.account.v2.domain.model.SteamUnionToken
import com.xd.sdk.account.v2.domain.model.UnionToken
import com.xd.third.login.ui.SteamAuthActivity
import com.xd.intl.common.entities.LoginEntryType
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
import java.util.Locale
import java.util.UUID

internal class SteamAuthImpl : AuthTask {

    /**
     * Written on subscription and read by the receiver registered in listenAuthResult.
     */
    private var resultEmitter: SingleEmitter<UnionToken>? = null

    override fun authorize(fragment: Fragment): Single<UnionToken> {
        return Single
            .create { emitter ->
                resultEmitter = emitter
                emitter.setCancellable {
                    SimpleLocalBroadcastManager.getBroadCastManager(BROADCAST_NAME).unRegisterReceiver()
                }

                // Any parse failure becomes null, so it is reported as a ThirdPartyAuthException
                // instead of escaping the create block.
                val parsedUrl = try {
                    Uri.parse(getSteamAuthUrl())
                } catch (e: Exception) {
                    null
                }
                if (parsedUrl == null) {
                    emitter.onError(LoginException.ThirdPartyAuthException("parse steam authorization url error, please check."))
                    return@create
                } else {
                    // A new UUID is made for each attempt. The receiver rejects any result whose
                    // state differs, so a reply meant for another attempt cannot complete this
                    // one.
                    val signature = UUID.randomUUID().toString()
                    // Registered before the activity starts, so the broadcast never arrives
                    // without a listener.
                    listenAuthResult(signature)
                    val urlBuilder = parsedUrl.buildUpon()
                    val xdConfig = XDConfigManager.getInstance().xdConfig
                    // Without config, client_id and app_id are left out rather than sent empty.
                    if (xdConfig != null) {
                        urlBuilder.appendQueryParameter("client_id", xdConfig.clientId)
                        urlBuilder.appendQueryParameter("app_id", xdConfig.appId)
                    }
                    // Locale.US keeps the lowercasing independent of the device locale.
                    urlBuilder.appendQueryParameter("auth_type", LoginEntryType.STEAM.getName().lowercase(Locale.US))
                    urlBuilder.appendQueryParameter("state", signature)
                    urlBuilder.appendQueryParameter("callback_url", SteamAuthActivity.STEAM_AUTH_CALLBACK_URL)
                    // Example shape: <login
                    // endpoint>?client_id=..&app_id=..&auth_type=..&state=<uuid>&callback_url=..,
                    // with parameters in the order they were appended.
                    val url = urlBuilder.build().toString()
                    if (EnvHelper.isLogDebuggable()) {
                        XDLogger.d("Steam authorization url: $url")
                    }
                    val activity = fragment.activity
                    if (activity != null) {
                        activity.startActivity(
                            Intent(activity, SteamAuthActivity::class.java).apply {
                                putExtra("extra_bundle_url", url)
                            }
                        )
                    }
                }
            }
    }

    private fun listenAuthResult(randomStateSignature: String) {
        val broadCastManager = SimpleLocalBroadcastManager.getBroadCastManager(BROADCAST_NAME)
        broadCastManager.unRegisterReceiver()
        // The receiver removes itself first, so every outcome below, including the early returns,
        // ends the registration.
        broadCastManager.registerReceiver { what, bundle ->
            broadCastManager.unRegisterReceiver()
            // 0: success, 1: cancelled, anything else: failure
            when (what) {
                0 -> {
                    if (bundle == null) {
                        resultEmitter?.safeOnError(LoginException.ThirdPartyAuthException("Steam login params is empty."))
                        return@registerReceiver
                    }
                    try {
                        // A missing or non-string state also counts as a mismatch, because the
                        // cast yields null.
                        if (randomStateSignature != bundle["state"] as? String) {
                            resultEmitter?.safeOnError(LoginException.ThirdPartyAuthException("Steam login state is not match."))
                            return@registerReceiver
                        }
                        val steamToken: String? = bundle["token"] as? String
                        if (steamToken.isNullOrEmpty()) {
                            resultEmitter?.safeOnError(LoginException.ThirdPartyAuthException("Steam login token is empty."))
                        } else {
                            // grantType is passed on as null when it is absent.
                            resultEmitter?.safeOnSuccess(
                                SteamUnionToken(
                                    token = steamToken,
                                    grantType = bundle["grantType"] as? String
                                )
                            )
                        }
                    } catch (e: Exception) {
                        // Catches errors from reading the bundle and reports them as a failed
                        // login.
                        resultEmitter?.safeOnError(LoginException.ThirdPartyAuthException("Steam login on receive error: ${e.message}"))
                    }
                }
                1 -> {
                    resultEmitter?.safeOnError(LoginException.CancelException())
                }
                else -> {
                    val reason = (bundle?.get("reason") as? String) ?: "invalid result"
                    resultEmitter?.safeOnError(LoginException.ThirdPartyAuthException(reason))
                }
            }
        }
    }

    /**
     * Calls getByRegionType with no argument, then passes the result through HostManager's host
     * replacement.
     */
    private fun getSteamAuthUrl(): String {
        return HostManager.getReplacedHost(ApiEndpoint.LOGIN.getByRegionType())
    }

    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    companion object {
        private const val BROADCAST_NAME = "broadcast_steam_auth"
    }
}
