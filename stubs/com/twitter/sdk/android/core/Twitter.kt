// Stand-in for Twitter Kit core (com.twitter.sdk.android.core): SDK set-up, sessions and the API
// client. Only the members the tree calls. Sessions live in memory for the process.
package com.twitter.sdk.android.core

import android.content.Context
import android.util.Log
import com.twitter.sdk.android.core.services.AccountService

class TwitterAuthConfig(val consumerKey: String?, val consumerSecret: String?)

abstract class AuthToken {
    abstract fun isExpired(): Boolean
}

/** OAuth 1.0a user token; such tokens do not expire. */
class TwitterAuthToken(@JvmField val token: String, @JvmField val secret: String) : AuthToken() {
    override fun isExpired() = false
}

open class Session<T : AuthToken>(val authToken: T, val id: Long)

class TwitterSession(authToken: TwitterAuthToken, userId: Long, val userName: String) :
    Session<TwitterAuthToken>(authToken, userId)

class SessionManager<T : Session<*>> {
    var activeSession: T? = null

    fun clearActiveSession() {
        activeSession = null
    }
}

class TwitterException(message: String?) : RuntimeException(message)

class Result<T>(@JvmField val data: T)

abstract class Callback<T> {
    abstract fun success(result: Result<T>)
    abstract fun failure(exception: TwitterException)
}

class DefaultLogger(val logLevel: Int) {
    fun d(message: String) = Log.println(logLevel, "Twitter", message)
}

class TwitterConfig private constructor(val context: Context, val logger: DefaultLogger?, val twitterAuthConfig: TwitterAuthConfig?, val debug: Boolean) {
    class Builder(private val context: Context) {
        private var logger: DefaultLogger? = null
        private var authConfig: TwitterAuthConfig? = null
        private var debug = false
        fun logger(logger: DefaultLogger) = apply { this.logger = logger }
        fun twitterAuthConfig(authConfig: TwitterAuthConfig) = apply { this.authConfig = authConfig }
        fun debug(debug: Boolean) = apply { this.debug = debug }
        fun build() = TwitterConfig(context.applicationContext, logger, authConfig, debug)
    }
}

object Twitter {
    @JvmStatic
    var config: TwitterConfig? = null
        private set

    @JvmStatic
    fun initialize(config: TwitterConfig) {
        this.config = config
        config.logger?.d("Twitter initialized for ${config.twitterAuthConfig?.consumerKey}")
    }
}

class TwitterApiClient(private val sessionManager: SessionManager<TwitterSession>) {
    fun getAccountService() = AccountService.forSession(sessionManager.activeSession)
}

class TwitterCore private constructor() {
    val sessionManager = SessionManager<TwitterSession>()
    /**
     * Each read builds a new client over the shared session manager, so getAccountService sees
     * whichever session is active at that moment; Twitter Kit instead keeps one client per
     * session.
     */
    val apiClient get() = TwitterApiClient(sessionManager)

    companion object {
        private val instance = TwitterCore()

        // Works without calling Twitter.initialize first, whereas Twitter Kit throws
        // IllegalStateException in that case.
        @JvmStatic
        fun getInstance() = instance
    }
}
