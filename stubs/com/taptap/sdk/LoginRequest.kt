// Stand-in for the maker's SDK 3 login request (com.taptap.sdk.LoginRequest): what the login UI
// asks the vendor for, carried between screens as a Parcelable. Only the members the tree calls.
package com.taptap.sdk

import android.content.Intent
import android.os.Parcel
import android.os.Parcelable

class LoginRequest(
    var permissions: Array<String>?, val state: String?, val versionCode: String?, val info: String?,
    val isPreApproved: Boolean
) : Parcelable {
    var loginVersion: String? = null
    var responseType: String? = null
    var redirectUri: String? = null
    var codeChallenge: String? = null
    var codeChallengeMethod: String? = null
    var phoneVerifyToken: String? = null
    var preferredLoginType: String? = null

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeStringArray(permissions)
        listOf(state, versionCode, info, loginVersion, responseType, redirectUri, codeChallenge, codeChallengeMethod,
            phoneVerifyToken, preferredLoginType).forEach(dest::writeString)
        dest.writeInt(if (isPreApproved) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<LoginRequest> {
            override fun createFromParcel(source: Parcel): LoginRequest {
                val permissions = source.createStringArray()
                val s = List(10) { source.readString() }
                return LoginRequest(permissions, s[0], s[1], s[2], source.readInt() == 1).apply {
                    loginVersion = s[3]; responseType = s[4]; redirectUri = s[5]; codeChallenge = s[6]
                    codeChallengeMethod = s[7]; phoneVerifyToken = s[8]; preferredLoginType = s[9]
                }
            }

            override fun newArray(size: Int) = arrayOfNulls<LoginRequest>(size)
        }
    }
}

/** The vendor's answer to a login request: the request's state and an authorization code. */
class LoginResponse(val state: String?, val code: String?) {
    companion object {
        /** The player agrees: a new code for the request. */
        @JvmStatic
        fun grant(request: LoginRequest) = LoginResponse(request.state, "code-${java.util.UUID.randomUUID()}")
    }

    fun toIntent(error: String?): Intent =
        Intent().putExtra("com.taptap.sdk.response.state", state).putExtra("com.taptap.sdk.response.code", code)
            .putExtra("com.taptap.sdk.response.error", error)
}
