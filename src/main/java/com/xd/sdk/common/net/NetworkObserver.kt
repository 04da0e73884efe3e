/*
 * Turns RxJava's SingleObserver into two callbacks, onRequestSuccess and onRequestFailure, that
 * subclasses implement. Unsuccessful Retrofit Responses and any thrown error become a
 * NetworkError, which is handed to NetworkUtils.checkNetworkBlock together with the failure
 * callback. Every other value goes to onRequestSuccess unchanged.
 */
package com.xd.sdk.common.net

import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable
import com.xd.sdk.common.utils.NetworkUtils
import com.xd.sdk.core.utils.EnvHelper
import retrofit2.Response

/**
 * 网络请求结果观察者抽象类
 *
 * 统一处理网络请求的成功和失败情况
 * 自动解析HTTP错误响应,并提供网络拦截处理
 *
 * @param T 成功响应数据的类型
 */
abstract class NetworkObserver<T : Any> : SingleObserver<T> {

    /**
     * 订阅开始回调
     *
     * @param d 订阅对象
     */
    override fun onSubscribe(d: Disposable) {
    }

    /**
     * 请求成功回调
     *
     * 处理HTTP响应,区分成功和失败情况:
     * - 如果是Retrofit Response且HTTP状态码非成功,转换为NetworkError
     * - 否则直接回调onRequestSuccess()
     *
     * @param data 响应数据对象,可能是Response或直接的数据对象
     */
    override fun onSuccess(data: T) {
        // Retrofit的Response需要特殊处理HTTP状态码
        if (data is Response<*>) {
            // HTTP状态码非成功(如4xx, 5xx)
            if (!data.isSuccessful) {
                // A status outside 2xx arrives as a normal value, not through onError, so its
                // error body is parsed into a NetworkError here.
                val networkError = NetworkUtils.convertErrorBody2NetworkError(data as Response<Any?>)
                NetworkUtils.checkNetworkBlock(networkError) {
                    onRequestFailure(networkError)
                }
                // Returning here keeps a failed Response from also reaching onRequestSuccess.
                return
            }
        }
        // A successful Response is passed as the Response object itself, not its body.
        onRequestSuccess(data)
    }

    /**
     * 请求成功回调（子类实现）
     *
     * @param data 响应数据对象
     */
    abstract fun onRequestSuccess(data: T)

    /**
     * 请求失败回调（子类实现）
     *
     * @param networkError 网络错误对象
     */
    abstract fun onRequestFailure(networkError: NetworkError)

    /**
     * 错误回调
     *
     * 处理网络请求过程中的异常:
     * - 如果是NetworkError,直接处理
     * - 否则转换为NetworkError后再处理
     * - 在Debug模式下打印堆栈跟踪
     *
     * @param e 异常对象
     */
    override fun onError(e: Throwable) {
        // The stack trace is printed only when debug logging is enabled; failure handling below
        // runs either way.
        if (EnvHelper.isLogDebuggable()) {
            e.printStackTrace()
        }
        // 如果已经是NetworkError,直接处理
        if (e is NetworkError) {
            NetworkUtils.checkNetworkBlock(e) {
                onRequestFailure(e)
            }
        } else {
            // 将其他异常转换为NetworkError
            val networkError = NetworkUtils.throwableMap2NetworkError(e)
            NetworkUtils.checkNetworkBlock(networkError) {
                onRequestFailure(networkError)
            }
        }
    }
}
