// Stand-in for Twitter Kit's account API. Only the member the tree calls. verify_credentials is
// answered locally from the session it was asked for: 200 with the user while its token is valid,
// 401 without a session or with an expired token.
package com.twitter.sdk.android.core.services

import android.os.Handler
import android.os.Looper
import com.twitter.sdk.android.core.TwitterSession
import com.twitter.sdk.android.core.models.User
import okhttp3.Request
import okhttp3.ResponseBody.Companion.toResponseBody
import okio.Timeout
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

interface AccountService {
    fun verifyCredentials(includeEntities: Boolean?, skipStatus: Boolean?, includeEmail: Boolean?): Call<User>

    companion object {
        internal fun forSession(session: TwitterSession?) = object : AccountService {
            override fun verifyCredentials(includeEntities: Boolean?, skipStatus: Boolean?, includeEmail: Boolean?): Call<User> =
                VerifyCredentialsCall(session)
        }
    }
}

private class VerifyCredentialsCall(private val session: TwitterSession?) : Call<User> {
    private var executed = false
    private var canceled = false

    override fun execute(): Response<User> {
        executed = true
        return if (session != null && !session.authToken.isExpired()) Response.success(User(session.id, session.userName))
        else Response.error(401, "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}".toResponseBody(null))
    }

    override fun enqueue(callback: Callback<User>) {
        val response = execute()
        Handler(Looper.getMainLooper()).post { if (!canceled) callback.onResponse(this, response) }
    }

    override fun isExecuted() = executed
    override fun cancel() { canceled = true }
    override fun isCanceled() = canceled
    override fun clone(): Call<User> = VerifyCredentialsCall(session)
    override fun request(): Request = Request.Builder().url("https://api.twitter.com/1.1/account/verify_credentials.json").build()
    override fun timeout(): Timeout = Timeout.NONE
}
