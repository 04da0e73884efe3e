/*
 * Wraps the account service calls and hands each result back as an RxJava Single, so callers
 * choose when and on which thread the request runs. Every call goes through one lazily built
 * service instance. Request objects for the OTP, bind and login calls are turned into JSON bodies
 * first. unionLogin adds login tracking for failures and successes, and it stores the returned
 * access token before callers receive it.
 */
package com.xd.intl.account.utils

import com.xd.sdk.account.bean.BindStatusBean
import com.xd.sdk.account.bean.CodeSendResult
import com.xd.intl.account.bean.UnbindTypeBean
import com.xd.intl.account.entity.RefreshToken
import com.xd.intl.account.entity.TapSessionToken
import com.xd.intl.account.service.AccountApi
import com.xd.sdk.account.v2.bean.AreaCodeInfo
import com.xd.sdk.account.v2.bean.WebSessionCode
import com.xd.intl.account.v2.domain.model.OtpReqParam
import com.xd.intl.account.v2.domain.model.UnionToken
import com.xd.sdk.common.bean.XDAccessToken
import com.xd.sdk.common.bean.XDGUser
import com.xd.intl.common.global.GlobalUserStore
import com.xd.sdk.common.net.Api
import com.xd.sdk.common.net.NetworkError
import com.xd.intl.common.net.transformer.RxNetworkErrorTransformer
import com.xd.intl.common.tracker.aliyun.LoginLogger
import com.xd.intl.common.utils.GsonUtils

import io.reactivex.Single

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

object AccountApiManager {

    /**
     * The service is built once, on first use. SYNCHRONIZED makes threads that race on that first
     * call all get the same instance.
     */
    private val _accountApi: AccountApi by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
        Api.getInstance().getXDBizService(AccountApi::class.java)
    }

    /**
     * Serializes the object with GsonUtils into a JSON body. The !! turns a null serialization
     * result into a NullPointerException when the method is called, before any Single exists.
     */
    private fun parseObj2RequestBody(instance: Any?): RequestBody {
        return GsonUtils.obj2Json(instance)!!.toRequestBody("application/json".toMediaTypeOrNull())
    }

    fun getAreaCodeInfos(): Single<List<AreaCodeInfo>> {
        return _accountApi.getAreaCodeInfos()
    }

    fun getTapSessionToken(): Single<TapSessionToken> {
        return _accountApi.getTapSessionToken()
    }

    fun getUserInfo(): Single<XDGUser> {
        return _accountApi.getUserInfo()
    }

    fun applyCode(scope: String): Single<WebSessionCode> {
        return _accountApi.applyCode(mapOf("scope" to scope))
    }

    fun cancelDeleteAccount(): Single<Boolean> {
        return _accountApi.cancelDeleteAccount()
    }

    fun refreshToken(): Single<RefreshToken> {
        return _accountApi.refreshToken()
    }

    fun unbind(unbindTypeBean: UnbindTypeBean): Single<BindStatusBean> {
        return _accountApi.unbind(unbindTypeBean)
    }

    /**
     * A null header map becomes an empty one, so the service always receives a map.
     */
    fun sendVerificationCode(reqParam: OtpReqParam, headers: Map<String, String>?): Single<CodeSendResult> {
        return _accountApi.sendVerificationCode(parseObj2RequestBody(reqParam), headers.orEmpty())
    }

    fun sendVerificationCode4Unbind(reqParam: OtpReqParam, headers: Map<String, String>?): Single<CodeSendResult> {
        return _accountApi.sendVerificationCode4Unbind(parseObj2RequestBody(reqParam), headers.orEmpty())
    }

    fun unionBind(unionToken: UnionToken): Single<BindStatusBean> {
        return _accountApi.unionBind(parseObj2RequestBody(unionToken))
    }

    fun unionLogin(loginToken: UnionToken): Single<XDAccessToken> {
        // The LoginLogger event session id is sent with the request, so this login can be tied to
        // the tracked login events.
        return _accountApi.unionLogin(parseObj2RequestBody(loginToken), LoginLogger.getInstance().eventSessionId)
            .compose(object : RxNetworkErrorTransformer<XDAccessToken>() {
                override fun handleNetworkError(networkError: NetworkError) {
                    // Every failure is logged as a pre-login failure. Only the five listed codes
                    // also get a risk entry.
                    when (networkError.bizCode) {
                        // these codes are also logged as a risk result before the failure
                        40101,
                        42900,
                        40107,
                        40108,
                        40109 -> {
                            LoginLogger.getInstance().loginRiskSuccess(
                                networkError.detailMsg?.takeIf { it.isNotEmpty() } ?: networkError.errorMsg
                            )
                            LoginLogger.getInstance().loginPreLoginFailed(networkError.detailMsg)
                        }
                        else -> {
                            LoginLogger.getInstance().loginPreLoginFailed(networkError.detailMsg)
                        }
                    }
                }
            })
            .flatMap {
                LoginLogger.getInstance().loginPreLoginSuccess()
                GlobalUserStore.INSTANCE.saveAccessToken(it)
                Single.just(it)
            }
    }
}
