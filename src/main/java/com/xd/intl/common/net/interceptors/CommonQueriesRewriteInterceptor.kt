/*
 * Rewrites every outgoing OkHttp request with common query parameters built for one calibrated
 * server timestamp and adds the current language. When an access token exists, it also adds a MAC
 * Authorization header signed over the rewritten URL and that same timestamp.
 */
package com.xd.intl.common.net.interceptors

import android.util.Log

import com.xd.intl.common.global.GlobalUserStore
import com.xd.intl.common.net.CommonParameterManager
import com.xd.sdk.common.net.rest.SignHelper
import com.xd.sdk.common.utils.Res
import com.xd.intl.common.utils.ServerTimeManager
import com.xd.intl.common.utils.XDLogger

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Response

class CommonQueriesRewriteInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val originRequest = chain.request()
        // Read once so the URL parameters and the signature below share one instant.
        val nowTime = ServerTimeManager.getInstance().calibrationTime
        val uri = CommonParameterManager.getInstance().buildNewRequestUrl(originRequest, nowTime)
        val newRequest = originRequest.run {
            newBuilder().url(uri).build()
        }
        val okBuilder = newRequest.newBuilder()
        // languageId
        okBuilder.addHeader("Accept-Language", Res.getLang())
        try {
            val token = GlobalUserStore.INSTANCE.getCurrentAccessToken()
            if (token != null) {
                Log.d("HttpEventListener", "${uri.host},${uri.port}")
                // Signs the rewritten path, host and port, so the signature matches the URL
                // actually sent.
                val macToken = SignHelper.createToken(
                    originRequest.method,
                    CommonParameterManager.requestPath(uri),
                    uri.host,
                    uri.port,
                    token.kid,
                    token.macKey,
                    nowTime
                )
                if (macToken != null) {
                    okBuilder.addHeader("Authorization", macToken)
                }
            }
        } catch (e: IllegalArgumentException) {
            // A failure to get the token or to sign only drops the Authorization header, and the
            // request still proceeds.
            XDLogger.e(e.message)
        }
        return chain.proceed(okBuilder.build())
    }
}
