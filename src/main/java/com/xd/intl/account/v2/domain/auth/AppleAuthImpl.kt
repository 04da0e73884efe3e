/*
 * Starts Sign in with Apple by building an Apple authorization URL from the app config and opening
 * AppleAuthActivity with it. The result does not come back through handleActivityResult, which is
 * empty. It arrives on a named local broadcast channel instead. authorize registers the broadcast
 * receiver first and then returns a Single whose emitter is stored in resultEmitter. The receiver
 * later completes that emitter with an AppleUnionToken, a cancel, or an error, and then
 * unregisters itself, so each registration handles a single broadcast.
 */
package com.xd.intl.account.v2.domain.auth

import android.app.Fragment
import android.content.Intent

import com.xd.intl.account.v2.base.AuthTask
import com.xd.intl.account.v2.domain.model.AppleUnionToken
import com.xd.sdk.account.v2.domain.model.LoginException
import com.xd.intl.account.v2.domain.model.UnionToken
import com.xd.third.login.ui.AppleAuthActivity
import com.xd.intl.common.base.RegionType
import com.xd.sdk.common.net.HostManager
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.core.utils.SimpleLocalBroadcastManager
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.common.utils.safeOnError
import com.xd.intl.common.utils.safeOnSuccess

import io.reactivex.Single
import io.reactivex.SingleEmitter

import java.io.UnsupportedEncodingException
import java.net.URLEncoder

class AppleAuthImpl : AuthTask {

    /**
     * Replaced each time the Single is subscribed; the broadcast receiver delivers the outcome
     * through whichever emitter is stored here at that moment.
     */
    private var resultEmitter: SingleEmitter<UnionToken>? = null

    companion object {
        private const val CN_REDIRECT_URI_HOST = "https://redirect-cn.example"
        private const val GLOBAL_REDIRECT_URI_HOST = "https://redirect-global.example"
    }

    override fun authorize(fragment: Fragment): Single<UnionToken> {
        // Runs when authorize is called, before anyone subscribes, and first removes any receiver
        // left from an earlier call.
        listenAuthResult()

        return Single.create<UnionToken> { emitter ->
            resultEmitter = emitter
            emitter.setCancellable {
                SimpleLocalBroadcastManager.getBroadCastManager("broadcast_apple_auth").unRegisterReceiver()
            }
            val url = getAppleAuthUrl()
            if (EnvHelper.isLogDebuggable()) {
                XDLogger.d("Apple authorization url: $url")
            }
            // Null means the Apple service id was missing or encoding failed; the error is emitted
            // and no activity is started.
            if (url.isNullOrEmpty()) {
                resultEmitter?.safeOnError(
                    LoginException.ThirdPartyAuthException("parse apple authorization url error, please check.")
                )
                return@create
            }

            // If the fragment has no activity, nothing is launched and the Single stays pending
            // until a broadcast arrives.
            fragment.activity?.let {
                val intent = Intent(it, AppleAuthActivity::class.java)
                intent.putExtra("extra_bundle_url", url)
                it.startActivity(intent)
            }
        }
    }

    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    /**
     * Returns null when the config is null or has no Apple service id, because serviceId then
     * stays empty, or when URL encoding throws.
     */
    private fun getAppleAuthUrl(): String? {
        val xdConfig = XDConfigManager.getInstance().xdConfig
        var baseUrl = ""
        var serviceId = ""
        xdConfig?.let {
            baseUrl = getHost(it.regionType)
            serviceId = it.appleConfig?.serviceId ?: ""
        }
        if (serviceId.isEmpty()) {
            XDLogger.e("getAppleAuthUrl error, appleServiceId is empty")
            return null
        }

        try {
            // The callback lives on the region host, for example the CN host from getHost plus
            // this path when the region is CN.
            val redirectUri = "$baseUrl/api/login/v1/apple/web/callback"

            val appleServiceId = serviceId
            // Generates the url for Apple authorization
            val responseType = "code id_token"
            val scope = "name email"

            // Each value is form-encoded, so "code id_token" becomes "code+id_token" and "name
            // email" becomes "name+email"; response_mode is added as a fixed literal.
            return "https://appleid.apple.com/auth/authorize?" +
                    "client_id=${URLEncoder.encode(appleServiceId, "utf-8")}" +
                    "&redirect_uri=${URLEncoder.encode(redirectUri, "utf-8")}" +
                    "&response_type=${URLEncoder.encode(responseType, "utf-8")}" +
                    "&response_mode=form_post" +
                    "&scope=${URLEncoder.encode(scope, "utf-8")}"
        } catch (e: UnsupportedEncodingException) {
            XDLogger.e("getAppleAuthUrl error, $e")
            return null
        }
    }

    /**
     * Only RegionType.CN selects the CN host; every other region falls back to the global host.
     */
    private fun getHost(type: RegionType): String {
        return if (type == RegionType.CN) {
            HostManager.getReplacedHost(CN_REDIRECT_URI_HOST)
        } else {
            HostManager.getReplacedHost(GLOBAL_REDIRECT_URI_HOST)
        }
    }

    /**
     *  listen to broadcast after authorize start
     */
    private fun listenAuthResult() {
        // The channel name must match the one the result sender broadcasts on; unregistering first
        // prevents two receivers from firing for one result.
        val broadCastManager = SimpleLocalBroadcastManager.getBroadCastManager("broadcast_apple_auth")
        broadCastManager.unRegisterReceiver()
        broadCastManager.registerReceiver { resultCode, params ->
            when (resultCode) {
                // success
                0 -> {
                    val code = params?.get("xdg_apple_code") as? String
                    val idToken = params?.get("xdg_apple_token") as? String
                    // Either value is null if it is missing or not a String; both are passed on
                    // unchecked.
                    resultEmitter?.safeOnSuccess(AppleUnionToken(idToken = idToken, code = code))
                }
                // cancelled
                1 -> {
                    resultEmitter?.safeOnError(LoginException.CancelException())
                }
                else -> {
                    val reason = params?.get("reason") as? String
                    resultEmitter?.safeOnError(
                        LoginException.ThirdPartyAuthException(reason ?: "invalid result")
                    )
                }
            }
            // Runs after every outcome, so the receiver handles exactly one broadcast.
            broadCastManager.unRegisterReceiver()
        }
    }
}
