package com.xd.sdk.web.function

import X0.a_2
import android.annotation.SuppressLint
import c2.h_2
import com.google.gson.JsonObject
import com.xd.sdk.common.XDGCommon
import com.xd.sdk.common.net.HostManager
import com.xd.sdk.common.net.NetworkError
import com.xd.sdk.common.net.NetworkObserver
import com.xd.sdk.common.net.convert2XDGError
import com.xd.sdk.common.net.interceptors.ChangeHostInterceptor
import com.xd.intl.common.net.interceptors.CommonQueriesRewriteInterceptor
import com.xd.intl.common.net.interceptors.DynamicTimeoutInterceptor
import com.xd.intl.common.net.interceptors.HttpEventListener
import com.xd.sdk.common.net.interceptors.HttpLoggingInterceptor
import com.xd.sdk.common.net.interceptors.ServerTimeInterceptor
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.core.utils.GsonUtils
import com.xd.sdk.core.widget.LoadingManager
import com.xd.sdk.core.widget.showLoading
import com.xd.sdk.web.api.WebApi
import com.xd.sdk.web.bean.WebBridgeResponse
import com.xd.sdk.web.bridge.CallbackFunction
import com.xd.sdk.web.bridge.IBridgeWebView
import com.xd.sdk.web.bridge.IWebFunction
import io.reactivex.Single
import java.util.Locale
import org.json.JSONObject
import retrofit2.v_2
import s1.C_2
import s1.x_2
import s1.z_2

internal class HttpRequestWebFunction : IWebFunction {

    override fun getName(): String {
        return "httpRequest"
    }

    private fun buildOkHttpClient(): z_2 {
        return z_2.a_2()
            .a(
                HttpLoggingInterceptor().setLevel(
                    if (EnvHelper.isLogDebuggable()) {
                        HttpLoggingInterceptor.Level.BODY
                    } else {
                        HttpLoggingInterceptor.Level.NONE
                    }
                )
            )
            .a(ChangeHostInterceptor())
            .a(DynamicTimeoutInterceptor())
            .a(CommonQueriesRewriteInterceptor())
            .a(ServerTimeInterceptor())
            .g(HttpEventListener.FACTORY)
            .d()
    }

    private fun buildWebNetworkRequest(
        url: String,
        requestType: String,
        headers: JSONObject?,
        params: JSONObject?
    ): Single<JsonObject>? {
        val webApi = v_2.b_2()
            .c(HostManager.getInstance().xDBaseUrl)
            .g(buildOkHttpClient())
            .b(d2.a_2.a())
            .a(h_2.d(a_2.b()))
            .e()
            .b(WebApi::class.java)
        return when (requestType.lowercase(Locale.ROOT)) {
            "get" -> {
                val tempHeaders: Map<String, String> =
                    (if (!headers?.toString().isNullOrEmpty()) {
                        GsonUtils.json2Obj(headers!!.toString(), MutableMap::class.java)
                                as Map<String, String>?
                    } else {
                        null
                    }) ?: emptyMap()
                val tempParams: Map<String, String> =
                    (if (!params?.toString().isNullOrEmpty()) {
                        GsonUtils.json2Obj(params!!.toString(), MutableMap::class.java)
                                as Map<String, String>?
                    } else {
                        null
                    }) ?: emptyMap()
                webApi.get(url, tempHeaders, tempParams)
            }
            "post" -> {
                val tempHeaders: Map<String, String> =
                    (if (!headers?.toString().isNullOrEmpty()) {
                        GsonUtils.json2Obj(headers!!.toString(), MutableMap::class.java)
                                as Map<String, String>?
                    } else {
                        null
                    }) ?: emptyMap()
                val requestBody = if (params != null) {
                    C_2.a.c(
                        GsonUtils.obj2Json(params),
                        x_2.g.b("application/json")
                    )
                } else null
                webApi.post(url, tempHeaders, requestBody)
            }
            else -> null
        }
    }

    @SuppressLint("CheckResult")
    override fun handler(
        webView: IBridgeWebView,
        data: String,
        callbackFunction: CallbackFunction
    ) {
        XDLogger.i("Web bridge callFunction name $name \n with data: $data ")
        if (!XDGCommon.isInitialized()) {
            // ensure xdg initialized
            callbackFunction.callback(
                WebBridgeResponse.Failed(
                    errorBody = null,
                    errorMsg = "sdk not initialized"
                )
            )
            return
        }
        runCatching { JSONObject(data) }
            .onSuccess { jsonObject ->
                val requestType = jsonObject.optString("requestType")
                val url = jsonObject.optString("url")
                val headers = jsonObject.optJSONObject("headers")
                val params = jsonObject.optJSONObject("params")
                val extra = jsonObject.optJSONObject("extra")
                val showLoading = extra?.optBoolean("showLoading")

                val webNetworkRequest = buildWebNetworkRequest(
                    url = url,
                    requestType = requestType,
                    headers = headers,
                    params = params
                )
                if (webNetworkRequest != null) {
                    webNetworkRequest.k { _ ->
                        if (showLoading == true) {
                            showLoading(webView.providerActivity())
                        }
                    }
                        .i {
                            LoadingManager.dismissLoading()
                        }
                        .a(object : NetworkObserver<JsonObject>() {
                            override fun onRequestFailure(networkError: NetworkError) {
                                callbackFunction.callback(
                                    WebBridgeResponse.Failed(
                                        errorBody = networkError.convert2XDGError(),
                                        errorMsg = "http request failed"
                                    )
                                )
                            }

                            override fun onRequestSuccess(data: JsonObject) {
                                callbackFunction.callback(
                                    WebBridgeResponse.Success(data = data)
                                )
                            }
                        })

                } else {
                    callbackFunction.callback(
                        WebBridgeResponse.Failed(
                            errorBody = null,
                            errorMsg = "requestType: $requestType not supported"
                        )
                    )
                }
            }
            .onFailure { throwable ->
                // 处理 JSONObject 构造异常
                callbackFunction.callback(
                    WebBridgeResponse.Failed(
                        errorBody = null,
                        errorMsg = throwable.message ?: "http request failed"
                    )
                )
            }
    }

}
