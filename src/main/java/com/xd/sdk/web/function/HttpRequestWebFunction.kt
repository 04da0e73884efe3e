/*
 * Sends an HTTP request that a web page describes through the bridge and returns the JSON reply to
 * that page. The handler parses the call's JSON and passes url, method, headers and params to
 * buildWebNetworkRequest. That method builds a new Retrofit service on a new OkHttp client and
 * returns a Single, or null for any method other than GET or POST. The handler then subscribes,
 * shows a loading indicator on subscribe if asked, and dismisses it when the stream ends. The
 * outcome goes back as a Success or Failed bridge response.
 */
package com.xd.sdk.web.function

import android.annotation.SuppressLint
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
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Expects data to be a JSON object with requestType, url, optional headers and params objects, and
 * an optional extra object whose showLoading flag turns on the loading indicator.
 */
internal class HttpRequestWebFunction : IWebFunction {

    override fun getName(): String {
        return "httpRequest"
    }

    /**
     * A new client is built for every request. Application interceptors run in the order they are
     * added, so logging comes first and sees the request before the host, timeout, query and
     * server-time interceptors run. Full bodies are logged only when EnvHelper reports that
     * logging is debuggable; otherwise the level is NONE.
     */
    private fun buildOkHttpClient(): OkHttpClient {
        return OkHttpClient.Builder()
            .addInterceptor(
                HttpLoggingInterceptor().setLevel(
                    if (EnvHelper.isLogDebuggable()) {
                        HttpLoggingInterceptor.Level.BODY
                    } else {
                        HttpLoggingInterceptor.Level.NONE
                    }
                )
            )
            .addInterceptor(ChangeHostInterceptor())
            .addInterceptor(DynamicTimeoutInterceptor())
            .addInterceptor(CommonQueriesRewriteInterceptor())
            .addInterceptor(ServerTimeInterceptor())
            .eventListenerFactory(HttpEventListener.FACTORY)
            .build()
    }

    /**
     * Returns a Single that makes the call only when subscribed, or null when requestType is
     * neither get nor post after lowercasing. For example, "POST" and "Post" both take the post
     * branch, while "PUT" gives null.
     */
    private fun buildWebNetworkRequest(
        url: String,
        requestType: String,
        headers: JSONObject?,
        params: JSONObject?
    ): Single<JsonObject>? {
        // The service is rebuilt on each call, so the base URL is read from HostManager every
        // time. createWithScheduler makes each returned Single run its call on the io scheduler.
        val webApi = Retrofit.Builder()
            .baseUrl(HostManager.instance.getXDBaseUrl())
            .client(buildOkHttpClient())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
            .build()
            .create(WebApi::class.java)
        return when (requestType.lowercase(Locale.ROOT)) {
            "get" -> {
                // A null headers object gives an empty map. Otherwise Gson parses its JSON text
                // into a map whose values are taken as strings, e.g. {"X-A":"1"} becomes a map of
                // X-A to "1".
                val tempHeaders: Map<String, String> =
                    (if (!headers?.toString().isNullOrEmpty()) {
                        GsonUtils.json2Obj(headers!!.toString(), MutableMap::class.java)
                                as Map<String, String>?
                    } else {
                        null
                    }) ?: emptyMap()
                // Params for GET follow the same rule as headers and reach get as a string map
                // rather than a body.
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
                // For POST the params object is sent as a JSON body exactly as it stands, so
                // nested objects and numbers are kept. With no params object the body passed to
                // post is null.
                val requestBody = if (params != null) {
                    params.toString().toRequestBody("application/json".toMediaType())
                } else null
                webApi.post(url, tempHeaders, requestBody)
            }
            else -> null
        }
    }

    /**
     * Replies through the callback at once when the SDK is not initialized, when data does not
     * parse, or when requestType is unsupported. Otherwise the reply comes from the
     * NetworkObserver when the Single ends. CheckResult is suppressed because the Disposable from
     * subscribe is not kept.
     */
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
                    error = null,
                    msg = "sdk not initialized"
                )
            )
            return
        }
        // optString gives an empty string for a missing key and optJSONObject gives null. So a
        // call without headers, params or extra still goes ahead, while a missing requestType
        // becomes "" and gets the unsupported reply.
        runCatching { JSONObject(data) }
            .onSuccess { jsonObject ->
                val requestType = jsonObject.optString("requestType")
                val url = jsonObject.optString("url")
                val headers = jsonObject.optJSONObject("headers")
                val params = jsonObject.optJSONObject("params")
                val extra = jsonObject.optJSONObject("extra")
                // This is null when extra is absent. Only an explicit true shows the indicator,
                // because the check below compares with true.
                val showLoading = extra?.optBoolean("showLoading")

                val webNetworkRequest = buildWebNetworkRequest(
                    url = url,
                    requestType = requestType,
                    headers = headers,
                    params = params
                )
                if (webNetworkRequest != null) {
                    // doOnSubscribe runs when subscribe is called, before the request goes out.
                    // doFinally dismisses the indicator after success, error or disposal, even if
                    // none was shown.
                    webNetworkRequest.doOnSubscribe { _ ->
                        if (showLoading == true) {
                            showLoading(webView.providerActivity())
                        }
                    }
                        .doFinally {
                            LoadingManager.dismissLoading()
                        }
                        .subscribe(object : NetworkObserver<JsonObject>() {
                            // The network error is converted to the SDK error type and sent with a
                            // fixed message.
                            override fun onRequestFailure(networkError: NetworkError) {
                                callbackFunction.callback(
                                    WebBridgeResponse.Failed(
                                        error = networkError.convert2XDGError(),
                                        msg = "http request failed"
                                    )
                                )
                            }

                            // The reply JSON is forwarded unchanged as the success payload.
                            override fun onRequestSuccess(data: JsonObject) {
                                callbackFunction.callback(
                                    WebBridgeResponse.Success(data = data)
                                )
                            }
                        })

                } else {
                    // Reached only when buildWebNetworkRequest returned null, meaning requestType
                    // was neither get nor post.
                    callbackFunction.callback(
                        WebBridgeResponse.Failed(
                            error = null,
                            msg = "requestType: $requestType not supported"
                        )
                    )
                }
            }
            .onFailure { throwable ->
                // 处理 JSONObject 构造异常
                callbackFunction.callback(
                    WebBridgeResponse.Failed(
                        error = null,
                        msg = throwable.message ?: "http request failed"
                    )
                )
            }
    }

}
