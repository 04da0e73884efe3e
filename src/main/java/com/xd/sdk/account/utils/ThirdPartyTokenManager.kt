/*
 * Reads, checks and refreshes third-party login tokens. It exposes the current Facebook token as a
 * map and reports whether a TapTap, Facebook or Twitter token is still active. While a user is
 * logged in, it refreshes the Facebook token once more than 24 hours have passed since a timestamp
 * kept in LocalCacheManager. That timestamp is written only after a refresh reports no error, so a
 * failed refresh is tried again on a later call.
 */
package com.xd.sdk.account.utils

import com.facebook.AccessToken
import com.facebook.FacebookException
import com.xd.intl.common.base.XDGError
import com.xd.intl.common.entities.LoginEntryType
import com.xd.intl.common.global.GlobalUserStore
import com.xd.sdk.common.utils.LocalCacheManager
import com.xd.sdk.core.isc.IscServiceManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.taptap.wrapper.TapSDKWrapper

/**
 * 第三方token管理类
 */
internal object ThirdPartyTokenManager {

    /**
     * Returns null when there is no current Facebook token or when reading it throws; otherwise it
     * returns a map with the token under access_token and the user ID under userID.
     */
    fun getFBTokenValueMap(): Map<String, String?>? {
        return runCatching {
            var map: Map<String, String?>? = null
            AccessToken.getCurrentAccessToken()?.let {
                map = mapOf<String, String?>("access_token" to it.token, "userID" to it.userId)
            }
            return@runCatching map
        }.onFailure {
            XDLogger.w("getFBToken error: ${it.message}")
        }.getOrNull()
    }

    /**
     * 核查当前 第三方 token是否有效， 登录类型是LoginEntryType
     * @return true：token有效，false：token失效
     */
    fun isTokenActiveWithType(loginEntryType: LoginEntryType): Boolean {
        // If the Facebook or Twitter check throws, the result defaults to true, so a failing check
        // never reports the token as expired; types without a branch also return true.
        return when (loginEntryType) {
            LoginEntryType.TAP_TAP -> {
                return TapSDKWrapper.isTokenActive()
            }

            LoginEntryType.FACEBOOK -> {
                runCatching {
                    AccessToken.isCurrentAccessTokenActive()
                }.onFailure {
                    XDLogger.e("check Facebook token active error: ${it.message}")
                }.getOrDefault(true)
            }

            LoginEntryType.TWITTER -> {
                runCatching {
                    // Twitter is checked through a service looked up by name in IscServiceManager;
                    // a result that is not a Boolean makes the cast throw, which also falls back
                    // to true.
                    IscServiceManager.getService("XDThirdLogin").getMethod("isTwitterTokenActive").call() as Boolean
                }.onFailure {
                    XDLogger.e("check Twitter token active error: ${it.message}")
                }.getOrDefault(true)
            }

            else -> {
                XDLogger.w("${loginEntryType.getName()} type is unsupported to check currently on Native SDK, default is true")
                return true
            }
        }
    }

    /**
     * 登录状态下，距上次更新超过24小时则更新三方token
     */
    fun updateThirdPlatformToken() {
        // 登录后才更新
        if (GlobalUserStore.INSTANCE.currentXDUser != null) {
            // A stored time of 0 means no mark has been set yet.
            val lastUpdateTokenTime = LocalCacheManager.getLastUpdateTokenTime()
            val currentTime = System.currentTimeMillis()
            if (lastUpdateTokenTime == 0L) {
                // 第一次进来 不做更新，只打标记时间
                LocalCacheManager.setUpdateTokenTime(currentTime)
            } else {
                // 24 * 60 * 60 * 1000 is 86,400,000 ms; with a stored time of 1,000,000, a refresh
                // starts only once currentTime exceeds 87,400,000.
                if (currentTime - lastUpdateTokenTime > 24 * 60 * 60 * 1000) {
                    // 大于24小时 ，更新三方token
                    updateThirdPlatformTokenWithCallback { error ->
                        // 更新成功后记录更新时间
                        if (error == null) {
                            // currentTime was captured before the asynchronous refresh, so the
                            // saved mark is when the refresh started, not when it finished.
                            LocalCacheManager.setUpdateTokenTime(currentTime)
                        }
                    }
                }
            }
        }
    }

    /**
     * Only the Facebook token is refreshed; result may be null, and each attempt reports null on
     * success or an XDGError on failure.
     */
    fun updateThirdPlatformTokenWithCallback(result: ((XDGError?) -> Unit)? = null) {
        // 更新三方token
        updateFacebookToken(result)
    }

    /**
     * Failures use error code 60003 when the current token is inactive, and 60001 when the refresh
     * fails or a call here throws.
     */
    private fun updateFacebookToken(callback: ((XDGError?) -> Unit)?) {
        kotlin.runCatching {
            // 判断连接是否有效
            if (AccessToken.isCurrentAccessTokenActive()) {
                // The Facebook SDK delivers this callback asynchronously, so the caller's result
                // may run after this method has returned.
                AccessToken.refreshCurrentAccessTokenAsync(object : AccessToken.AccessTokenRefreshCallback {
                    override fun OnTokenRefreshFailed(exception: FacebookException?) {
                        XDLogger.e("refresh FB token OnTokenRefreshFailed: ${exception?.message}")
                        callback?.invoke(
                            XDGError(
                                60001,
                                exception?.message ?: "refresh facebook token failed, unknown error"
                            )
                        )
                    }

                    override fun OnTokenRefreshed(accessToken: AccessToken?) {
                        XDLogger.i("refresh FB token OnTokenRefreshed")
                        callback?.invoke(null)
                    }
                })
            } else {
                XDLogger.w("Facebook token is not active")
                callback?.invoke(
                    XDGError(
                        60003,
                        "Facebook token is not active"
                    )
                )
            }
        }.onFailure {
            XDLogger.w("updateFacebookToken error: ${it.message}")
            callback?.invoke(
                XDGError(
                    60001,
                    it.message ?: "update facebook token failed, unknown error"
                )
            )
        }
    }


}
