// Stand-in for the LINE SDK's login API (com.linecorp.linesdk.auth). Only the members the tree
// calls. The login intent carries the request (channel id, scopes); the LINE app or browser login
// answers with that intent, and getLoginResultFromIntent makes the credential and profile from it.
// No answer (null data) is the user's cancel.
package com.linecorp.linesdk.auth

import android.content.Context
import android.content.Intent
import com.linecorp.linesdk.LineAccessToken
import com.linecorp.linesdk.LineApiResponseCode
import com.linecorp.linesdk.LineCredential
import com.linecorp.linesdk.LineProfile
import com.linecorp.linesdk.Scope
import java.util.UUID

class LineAuthenticationParams private constructor(val scopes: List<Scope>) {
    class Builder {
        private var scopes: List<Scope> = emptyList()
        fun scopes(scopes: List<Scope>) = apply { this.scopes = scopes }
        fun build() = LineAuthenticationParams(scopes)
    }
}

class LineLoginResult(val responseCode: LineApiResponseCode, val lineCredential: LineCredential?, val lineProfile: LineProfile?)

object LineLoginApi {
    const val ACTION_LOGIN = "com.linecorp.linesdk.auth.LOGIN"

    @JvmStatic
    fun getLoginIntent(context: Context, channelId: String?, params: LineAuthenticationParams) = loginIntent(channelId, params, true)

    @JvmStatic
    fun getLoginIntentWithoutLineAppAuth(context: Context, channelId: String?, params: LineAuthenticationParams) =
        loginIntent(channelId, params, false)

    private fun loginIntent(channelId: String?, params: LineAuthenticationParams, appToApp: Boolean): Intent =
        Intent(ACTION_LOGIN).putExtra("channel_id", channelId).putExtra("app_to_app", appToApp)
            .putStringArrayListExtra("scopes", ArrayList(params.scopes.map { it.code }))

    @JvmStatic
    fun getLoginResultFromIntent(data: Intent?): LineLoginResult {
        if (data == null) return LineLoginResult(LineApiResponseCode.CANCEL, null, null)
        val channelId = data.getStringExtra("channel_id")
        if (channelId.isNullOrEmpty()) return LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, null, null)
        val userId = "U" + UUID.randomUUID().toString().replace("-", "")
        return LineLoginResult(
            LineApiResponseCode.SUCCESS,
            LineCredential(LineAccessToken("$channelId-${UUID.randomUUID()}")),
            LineProfile(userId, "player")
        )
    }
}
