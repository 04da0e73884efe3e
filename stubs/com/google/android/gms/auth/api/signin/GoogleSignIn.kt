// Stand-in for Google Sign-In (play-services-auth). Only the members the tree calls. The sign-in
// intent carries the request (the server client id for the ID token); Google's sign-in screen
// answers with that intent, and getSignedInAccountFromIntent makes the account and its ID token
// from it. No answer (null data) is the user's cancel, status 12501.
package com.google.android.gms.auth.api.signin

import android.app.Activity
import android.content.Intent
import com.google.android.gms.tasks.Task
import java.util.UUID

class GoogleSignInOptions private constructor(val serverClientId: String?, val requestEmail: Boolean) {
    companion object {
        @JvmField
        val DEFAULT_SIGN_IN = GoogleSignInOptions(null, false)
    }

    class Builder(options: GoogleSignInOptions) {
        private var serverClientId = options.serverClientId
        private var requestEmail = options.requestEmail
        fun requestEmail() = apply { requestEmail = true }
        fun requestIdToken(serverClientId: String) = apply { this.serverClientId = serverClientId }
        fun build() = GoogleSignInOptions(serverClientId, requestEmail)
    }
}

class GoogleSignInAccount(val id: String, val idToken: String?, val email: String?)

class GoogleSignInClient(private val options: GoogleSignInOptions) {
    fun signOut(): Task<Void> = Task(null, null, false)

    fun getSignInIntent(): Intent = Intent(GoogleSignIn.ACTION_SIGN_IN)
        .putExtra(GoogleSignIn.EXTRA_SERVER_CLIENT_ID, options.serverClientId)
        .putExtra(GoogleSignIn.EXTRA_REQUEST_EMAIL, options.requestEmail)
}

object GoogleSignIn {
    const val ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN"
    const val EXTRA_SERVER_CLIENT_ID = "server_client_id"
    const val EXTRA_REQUEST_EMAIL = "request_email"

    @JvmStatic
    fun getClient(activity: Activity, options: GoogleSignInOptions) = GoogleSignInClient(options)

    @JvmStatic
    fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> {
        if (data == null || data.action != ACTION_SIGN_IN) return Task(null, Exception("12501: "), false)
        val id = UUID.randomUUID().toString()
        val idToken = data.getStringExtra(EXTRA_SERVER_CLIENT_ID)?.let { "google-id-token-$it-$id" }
        val email = if (data.getBooleanExtra(EXTRA_REQUEST_EMAIL, false)) "$id@example.com" else null
        return Task(GoogleSignInAccount(id, idToken, email), null, false)
    }
}
