/*
 * Wraps the account service API in a singleton that returns each account endpoint call as an
 * RxJava Single. Most methods forward their arguments straight to the lazily created AccountApi.
 * Request objects such as OTP parameters and union tokens are first turned into JSON request
 * bodies. unionLogin also records login analytics through LoginLogger. When it succeeds, it stores
 * the returned access token in GlobalUserStore before passing the token on.
 */
package com.xd.sdk.account.utils

import com.xd.sdk.account.analytics.LoginLogger
import com.xd.sdk.account.bean.BindStatusBean
import com.xd.sdk.account.bean.CodeSendResult
import com.xd.sdk.account.bean.UnbindTypeBean
import com.xd.sdk.account.entity.RefreshToken
import com.xd.sdk.account.entity.TapSessionToken
import com.xd.sdk.account.service.AccountApi
import com.xd.sdk.account.service.createAccountApi
import com.xd.sdk.account.v2.bean.AreaCodeInfo
import com.xd.sdk.account.v2.bean.WebSessionCode
import com.xd.sdk.account.v2.domain.model.OtpReqParam
import com.xd.sdk.account.v2.domain.model.UnionToken
import com.xd.sdk.common.bean.XDAccessToken
import com.xd.sdk.common.bean.XDGUser
import com.xd.intl.common.global.GlobalUserStore
import com.xd.sdk.common.net.NetworkError
import com.xd.intl.common.net.transformer.RxNetworkErrorTransformer
import com.xd.sdk.core.utils.GsonUtils
import io.reactivex.Single
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

object AccountApiManager {
    /**
     * The API is built on first use; SYNCHRONIZED ensures concurrent first callers share a single
     * createAccountApi result.
     */
    private val _accountApi: AccountApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        createAccountApi();
    };

    /**
     * 序列化 一个对象
     */
    private fun parseObj2RequestBody(obj: Any): RequestBody {
        // Gson output is sent as an application/json body; the OTP, union bind and union login
        // calls use this.
        return GsonUtils.obj2Json(obj).toRequestBody(
            "application/json".toMediaType()
        );
    }


    /**
     * 申请网页会话码
     */
    fun applyCode(scope: String): Single<WebSessionCode> {
        return _accountApi.applyCode(mapOf("scope" to scope))
    }

    /**
     * 取消删除账号
     */
    fun cancelDeleteAccount(): Single<Boolean> {
        return _accountApi.cancelDeleteAccount();
    }

    /**
     * 获取区域码信息
     */
    fun getAreaCodeInfos(): Single<List<AreaCodeInfo>> {
        return _accountApi.getAreaCodeInfos();
    }

    /** The TapTap session token of the signed-in user. */
    fun getTapSessionToken(): Single<TapSessionToken> {
        return _accountApi.getTapSessionToken()
    }

    /**
     * 获取用户信息
     */
    fun getUserInfo(): Single<XDGUser> {
        return _accountApi.getUserInfo();
    }

    /**
     * 刷新token
     */
    fun refreshToken(): Single<RefreshToken> {
        return _accountApi.refreshToken();
    }

    /**
     * 发送验证码
     */
    fun sendVerificationCode(
        reqParam: OtpReqParam,
        map: Map<String, String>?,
    ): Single<CodeSendResult> {
        // A null header/query map becomes an empty map, so the API call never receives null.
        return _accountApi.sendVerificationCode(parseObj2RequestBody(reqParam), map ?: mapOf())
    }

    /**
     * 发送解绑验证码
     */
    fun sendVerificationCode4Unbind(
        reqParam: OtpReqParam,
        map: Map<String, String>?,

    ): Single<CodeSendResult> {
        return _accountApi.sendVerificationCode4Unbind(
            parseObj2RequestBody(reqParam),
            map ?: mapOf(),
        )
    }

    /**
     * 解绑
     */
    fun unbind(unbindTypeBean: UnbindTypeBean): Single<BindStatusBean> {
        return _accountApi.unbind(unbindTypeBean);
    }

    /**
     * 联合绑定
     */
    fun unionBind(unionToken: UnionToken): Single<BindStatusBean> {
        return _accountApi.unionBind(parseObj2RequestBody(unionToken));
    }

    /**
     * 联合登录
     */
    fun unionLogin(loginToken: UnionToken): Single<XDAccessToken> {
        // The login event session id from LoginLogger goes with the request, which links this call
        // to the analytics session.
        return _accountApi.unionLogin(parseObj2RequestBody(loginToken), LoginLogger.getInstance().getEventSessionId())
            .compose(object : RxNetworkErrorTransformer<XDAccessToken>() {
                // This runs for network errors from the call; its branches only log, and the
                // outcome is decided by the transformer.
                override fun handleNetworkError(networkError: NetworkError) {
                    when (networkError.bizCode) {
                        40101, 42900, 40107, 40108, 40109 -> {
                            // For these codes, risk logging prefers detailMsg and falls back to
                            // errorMsg when detailMsg is null or empty; for example, detailMsg ""
                            // with errorMsg "x" logs "x".
                            LoginLogger.getInstance()
                                .loginRiskSuccess(networkError.detailMsg.let { if (it.isNullOrEmpty()) null else it }
                                    ?: networkError.errorMsg)
                            // The pre-login failure is logged in both branches, so risk codes
                            // produce two log events.
                            LoginLogger.getInstance().loginPreLoginFailed(networkError.detailMsg)
                        }

                        else -> LoginLogger.getInstance().loginPreLoginFailed(networkError.detailMsg)
                    }
                }
            }).flatMap { xdAccessToken ->
                LoginLogger.getInstance().loginPreLoginSuccess()
                // The token is saved before it is emitted, so subscribers see it already stored;
                // failed calls never reach this step.
                GlobalUserStore.INSTANCE.saveAccessToken(xdAccessToken)
                Single.just(xdAccessToken)
            }
    }
}
