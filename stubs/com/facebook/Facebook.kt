// Stand-in for the Facebook SDK's core (com.facebook): SDK settings, the access token, the login
// callback plumbing and Graph requests. Only the members the tree calls. It answers as a device
// where the Facebook app is installed and the player agrees; a Graph request is answered locally
// from the token it carries.
package com.facebook

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import org.json.JSONObject
import java.util.UUID

object FacebookSdk {
    private var initialized = false
    private var applicationId: String? = null
    private var clientToken: String? = null
    private var autoLogAppEvents = false
    private var advertiserIdCollection = false

    @JvmStatic fun isInitialized() = initialized
    @JvmStatic fun getApplicationId() = applicationId
    @JvmStatic fun setApplicationId(id: String?) { applicationId = id }
    @JvmStatic fun setClientToken(token: String?) { clientToken = token }
    @JvmStatic fun setAutoLogAppEventsEnabled(enabled: Boolean) { autoLogAppEvents = enabled }
    @JvmStatic fun setAdvertiserIDCollectionEnabled(enabled: Boolean) { advertiserIdCollection = enabled }

    @JvmStatic
    fun sdkInitialize(context: Context) {
        if (applicationId.isNullOrEmpty()) throw FacebookException("A valid Facebook app id must be set")
        initialized = true
    }

    @JvmStatic fun fullyInitialize() {}
}

class FacebookException(message: String?) : RuntimeException(message)

class AccessToken(val token: String, val applicationId: String?, val userId: String, val permissions: Set<String>) {
    companion object {
        private var current: AccessToken? = null

        @JvmStatic fun getCurrentAccessToken(): AccessToken? = current
        @JvmStatic fun setCurrentAccessToken(token: AccessToken?) { current = token }

        /** A signed-in token stays active here; none is active before a login. */
        @JvmStatic fun isCurrentAccessTokenActive(): Boolean = current != null

        /** Issues a new token for the same app, user and permissions, or fails when nobody is signed in. */
        @JvmStatic fun refreshCurrentAccessTokenAsync(callback: AccessTokenRefreshCallback?) {
            val old = current ?: return callback?.OnTokenRefreshFailed(FacebookException("no current access token")) ?: Unit
            current = AccessToken(UUID.nameUUIDFromBytes("${old.token}|${System.nanoTime()}".toByteArray()).toString(),
                old.applicationId, old.userId, old.permissions)
            callback?.OnTokenRefreshed(current)
        }
    }

    interface AccessTokenRefreshCallback {
        fun OnTokenRefreshed(accessToken: AccessToken?)

        fun OnTokenRefreshFailed(exception: FacebookException?)
    }
}

interface FacebookCallback<RESULT> {
    fun onSuccess(result: RESULT)
    fun onCancel()
    fun onError(error: FacebookException)
}

/** Routes an activity result to the handler registered for its request code; the share dialog answers at once, without it. */
interface CallbackManager {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean

    fun registerCallback(requestCode: Int, handler: (resultCode: Int, data: Intent?) -> Unit)

    fun unregisterCallback(requestCode: Int)

    object Factory {
        @JvmStatic
        fun create(): CallbackManager = object : CallbackManager {
            private val handlers = HashMap<Int, (Int, Intent?) -> Unit>()
            override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
                val handler = handlers[requestCode] ?: return false
                handler(resultCode, data)
                return true
            }
            override fun registerCallback(requestCode: Int, handler: (resultCode: Int, data: Intent?) -> Unit) {
                handlers[requestCode] = handler
            }
            override fun unregisterCallback(requestCode: Int) {
                handlers.remove(requestCode)
            }
        }
    }
}

enum class HttpMethod { GET }

class GraphResponse(val request: GraphRequest, val jsonObject: JSONObject?, val error: String?) {
    override fun toString() = "{Response: graphObject: $jsonObject, error: $error}"
}

class GraphRequest(
    val accessToken: AccessToken?, val graphPath: String?, val parameters: Bundle?,
    val httpMethod: HttpMethod?, val callback: Callback?
) {
    fun interface Callback {
        fun onCompleted(response: GraphResponse)
    }

    /** Answers "/me" for the token's user with its id; without a token the request fails. */
    fun executeAsync() {
        val response = if (accessToken == null) GraphResponse(this, null, "An active access token must be used")
        else GraphResponse(this, JSONObject().put("id", accessToken.userId), null)
        Handler(Looper.getMainLooper()).post { callback?.onCompleted(response) }
    }
}
