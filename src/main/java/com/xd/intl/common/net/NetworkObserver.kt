/*
 * A base SingleObserver that reduces every network outcome to onRequestSuccess or onRequestFailure
 * with a NetworkError. Unsuccessful Retrofit responses are converted from their error body, and
 * other throwables are mapped by NetworkUtils. Every failure is then handed to
 * NetworkUtils.checkNetworkBlock with the failure report as a callback.
 */
package com.xd.intl.common.net

import com.xd.sdk.core.utils.EnvHelper
import com.xd.intl.common.utils.NetworkUtils
import com.xd.sdk.common.net.NetworkError
import com.xd.intl.common.utils.XDLogger
import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable
import retrofit2.Response

/**
 * 用于构建网络回调的通用观察者
 */
abstract class NetworkObserver<DATA : Any> : SingleObserver<DATA> {

    /**
     * No Disposable is kept, so cancelling the request has to be done by whoever subscribes.
     */
    override fun onSubscribe(d: Disposable) {
        /* nothing */
    }

    /**
     * Only a Response with a non-success status is treated as a failure, and any other value,
     * including a successful Response, reaches onRequestSuccess.
     */
    override fun onSuccess(data: DATA) {
        if (data is Response<*>) {
            if (!data.isSuccessful) {
                val error: NetworkError = NetworkUtils.convertErrorBody2NetworkError(data)
                NetworkUtils.checkNetworkBlock(error) {
                    onRequestFailure(error)
                }
                return
            }
        }
        onRequestSuccess(data)
    }

    override fun onError(e: Throwable) {
        if (EnvHelper.isLogDebuggable()) {
            e.printStackTrace()
        }
        if (e is NetworkError) {
            NetworkUtils.checkNetworkBlock(e) {
                // Logging sits inside the callback, so a failure is logged only when
                // checkNetworkBlock runs the callback.
                XDLogger.e("onNetResponse error: code=${e.bizCode}, msg=${e.detailMsg}")
                onRequestFailure(e)
            }
        } else {
            val networkError: NetworkError = NetworkUtils.throwableMap2NetworkError(e)
            NetworkUtils.checkNetworkBlock(networkError) {
                XDLogger.e("onNetResponse error: code=${networkError.bizCode}, msg=${networkError.detailMsg}")
                onRequestFailure(networkError)
            }
        }
    }

    /**
     * 请求成功
     *
     * @param data 响应数据
     */
    abstract fun onRequestSuccess(data: DATA)

    /**
     * 请求错误
     */
    abstract fun onRequestFailure(networkError: NetworkError)

}
