// Stand-in for Twitter Kit's sign-in client. Only the members the tree calls. It answers as a device
// where the Twitter app is installed and the player agrees: authorize ends, on the main thread, with
// a new session whose token is made for the consumer key the SDK was set up with; it becomes the
// active session. Without that set-up the sign-in fails.
package com.twitter.sdk.android.core.identity

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.twitter.sdk.android.core.Callback
import com.twitter.sdk.android.core.Result
import com.twitter.sdk.android.core.Twitter
import com.twitter.sdk.android.core.TwitterAuthToken
import com.twitter.sdk.android.core.TwitterCore
import com.twitter.sdk.android.core.TwitterException
import com.twitter.sdk.android.core.TwitterSession
import java.util.UUID

class TwitterAuthClient {
    private val handler = Handler(Looper.getMainLooper())
    private var pending: Runnable? = null

    fun cancelAuthorize() {
        pending?.let { handler.removeCallbacks(it) }
        pending = null
    }

    fun authorize(activity: Activity, callback: Callback<TwitterSession>) {
        cancelAuthorize()
        val consumerKey = Twitter.config?.twitterAuthConfig?.consumerKey
        val answer = Runnable {
            pending = null
            if (consumerKey.isNullOrEmpty()) {
                callback.failure(TwitterException("Twitter is not set up with a consumer key"))
                return@Runnable
            }
            val token = TwitterAuthToken("$consumerKey-${UUID.randomUUID()}", UUID.randomUUID().toString())
            val session = TwitterSession(token, UUID.randomUUID().mostSignificantBits and Long.MAX_VALUE, "player")
            TwitterCore.getInstance().sessionManager.activeSession = session
            callback.success(Result(session))
        }
        pending = answer
        handler.post(answer)
    }

    /** The answer does not come through activity results here, so there is nothing to route. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}
}
