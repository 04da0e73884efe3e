// Stand-in for the maker's SDK 4 login. Only the members the tree calls. Answers as a device where
// the vendor's app is installed and the player agrees: a login ends, on the main thread, with a new
// account whose token carries the scopes asked for; it stays the current account until logout.
package com.taptap.sdk.login

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.login.impl.data.model.LoginTypes
import java.util.UUID

class AccessToken(val kid: String, val macKey: String, val scopes: Set<String>)

class TapTapAccount(val accessToken: AccessToken)

class TapFirstPartyLoginOptions private constructor(
    val isPreApproved: Boolean,
    val phoneVerifyToken: String?,
    val preferLoginType: String?
) {
    class Builder {
        private var preApproved = false
        private var phoneVerifyToken: String? = null
        private var preferLoginType: String? = null
        fun isPreApproved(preApproved: Boolean) = apply { this.preApproved = preApproved }
        fun setPhoneVerifyToken(token: String) = apply { phoneVerifyToken = token }
        fun setPreferLoginType(type: String) = apply { preferLoginType = type }
        fun build() = TapFirstPartyLoginOptions(preApproved, phoneVerifyToken, preferLoginType)
    }
}

object TapTapFirstPartyLogin {
    fun login(scopes: Array<String>, activity: Activity, options: TapFirstPartyLoginOptions, callback: TapTapCallback<TapTapAccount>) {
        Handler(Looper.getMainLooper()).post {
            val account = TapTapAccount(AccessToken(UUID.randomUUID().toString(), UUID.randomUUID().toString(), scopes.toSet()))
            TapTapLogin.current = account
            callback.onSuccess(account)
        }
    }

    fun getLoginType(activity: Activity): LoginTypes = LoginTypes.APP
}

object TapTapLogin {
    @Volatile
    internal var current: TapTapAccount? = null

    fun logout() {
        current = null
    }

    fun getCurrentTapAccount(): TapTapAccount? = current
}
