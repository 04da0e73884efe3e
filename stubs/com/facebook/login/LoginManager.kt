// Stand-in for the Facebook SDK's login (com.facebook.login). Only the members the tree calls. It
// answers as a device where the Facebook app is installed and the player agrees: logIn replies, on
// the main thread, to the fragment's onActivityResult with a new token for the app id and the
// permissions asked for; the fragment's owner passes the result to the CallbackManager.
package com.facebook.login

import android.app.Activity
import android.app.Fragment
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import java.util.UUID

class LoginResult(val accessToken: AccessToken)

class LoginManager private constructor() {
    companion object {
        const val LOGIN_REQUEST_CODE = 64206
        private val instance = LoginManager()

        @JvmStatic
        fun getInstance() = instance
    }

    fun registerCallback(callbackManager: CallbackManager, callback: FacebookCallback<LoginResult>) {
        callbackManager.registerCallback(LOGIN_REQUEST_CODE) { resultCode, data ->
            val token = data?.getStringExtra("access_token")
            when {
                resultCode == Activity.RESULT_CANCELED -> callback.onCancel()
                resultCode != Activity.RESULT_OK || token == null -> callback.onError(FacebookException("login failed"))
                else -> {
                    val accessToken = AccessToken(token, data.getStringExtra("app_id"), data.getStringExtra("user_id")!!,
                        data.getStringArrayListExtra("permissions")!!.toSet())
                    AccessToken.setCurrentAccessToken(accessToken)
                    callback.onSuccess(LoginResult(accessToken))
                }
            }
        }
    }

    fun unregisterCallback(callbackManager: CallbackManager) {
        callbackManager.unregisterCallback(LOGIN_REQUEST_CODE)
    }

    fun logOut() {
        AccessToken.setCurrentAccessToken(null)
    }

    /** Without an initialized SDK (no app id) the app answers with a failure. */
    fun logIn(fragment: Fragment, permissions: Collection<String>) {
        val appId = FacebookSdk.getApplicationId()
        if (!FacebookSdk.isInitialized()) {
            Handler(Looper.getMainLooper()).post { fragment.onActivityResult(LOGIN_REQUEST_CODE, Activity.RESULT_FIRST_USER, null) }
            return
        }
        val data = Intent()
            .putExtra("access_token", "fb-$appId-${UUID.randomUUID()}")
            .putExtra("app_id", appId)
            .putExtra("user_id", UUID.nameUUIDFromBytes(appId!!.toByteArray()).toString())
            .putStringArrayListExtra("permissions", ArrayList(permissions))
        Handler(Looper.getMainLooper()).post { fragment.onActivityResult(LOGIN_REQUEST_CODE, Activity.RESULT_OK, data) }
    }
}
