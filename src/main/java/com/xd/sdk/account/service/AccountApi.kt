/*
 * Retrofit declarations of the account and login endpoints. Each call returns an RxJava Single
 * that emits one parsed reply or an error, and nothing is sent until it is subscribed. The paths
 * start with a slash, so they resolve against the host of the service Api builds and replace any
 * path in its base URL. createAccountApi asks the shared Api for an implementation bound to the
 * business service.
 */
package com.xd.sdk.account.service

import com.xd.sdk.account.bean.BindStatusBean
import com.xd.sdk.account.bean.CodeSendResult
import com.xd.sdk.account.bean.UnbindTypeBean
import com.xd.sdk.account.entity.RefreshToken
import com.xd.sdk.account.entity.TapSessionToken
import com.xd.sdk.account.v2.bean.AreaCodeInfo
import com.xd.sdk.account.v2.bean.WebSessionCode
import com.xd.sdk.common.bean.XDAccessToken
import com.xd.sdk.common.bean.XDGUser
import com.xd.sdk.common.net.Api
import io.reactivex.Single
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Account requests on the business host.
 */
interface AccountApi {
    @POST("/api/account/v1/web-session-code")
    fun applyCode(@Body params: Map<String, String>): Single<WebSessionCode>

    @POST("/api/account/v1/cancel-delete")
    fun cancelDeleteAccount(): Single<Boolean>

    @GET("/api/account/v1/area-codes")
    fun getAreaCodeInfos(): Single<List<AreaCodeInfo>>

    @GET("/api/account/v1/info")
    fun getUserInfo(): Single<XDGUser>

    @GET("/api/account/v1/tds/session-token")
    fun getTapSessionToken(): Single<TapSessionToken>

    @POST("/api/login/v1/token/refresh")
    fun refreshToken(): Single<RefreshToken>

    /** headers may carry "Risk-Authenticate-Sig" after a captcha. */
    @POST("/api/login/v1/otp/send")
    fun sendVerificationCode(@Body body: RequestBody, @HeaderMap headers: Map<String, String>): Single<CodeSendResult>

    @POST("/api/account/v1/unbind/otp/send")
    fun sendVerificationCode4Unbind(@Body body: RequestBody, @HeaderMap headers: Map<String, String>): Single<CodeSendResult>

    @POST("/api/account/v1/unbind")
    fun unbind(@Body unbindTypeBean: UnbindTypeBean): Single<BindStatusBean>

    @POST("/api/account/v1/bind")
    fun unionBind(@Body body: RequestBody): Single<BindStatusBean>

    /**
     * eventSessionId travels as a URL query parameter, apart from the body.
     */
    @POST("/api/login/v1/union")
    fun unionLogin(@Body body: RequestBody, @Query("eventSessionId") eventSessionId: String): Single<XDAccessToken>
}

/**
 * A top-level function, so Java callers reach it through the file's AccountApiKt class.
 */
fun createAccountApi(): AccountApi = Api.getInstance().getXDBizService(AccountApi::class.java)
