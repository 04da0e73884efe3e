/*
 * Adapts an RxJava stream to an optional OnNetReqResultListener, turning each emitted value into
 * onSuccess and each failure into onFailure with a code and an XDGError. An emitted Retrofit
 * Response is checked for a success status first. Unsuccessful responses and HttpException errors
 * both go through NetworkUtils.parseResponseErrorBody, whose callback hands the parsed error on
 * with the HTTP status code.
 */
package com.xd.intl.common.base

import com.xd.intl.common.callback.OnNetReqResultListener
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.common.utils.NetworkUtils
import com.xd.intl.common.utils.XDLogger
import io.reactivex.observers.DisposableObserver
import java.io.IOException
import retrofit2.HttpException
import retrofit2.Response

/**
 * Based on [DisposableObserver] to build network callback observer
 * <br></br><br></br>
 * 基于 [DisposableObserver] 构建网络回调观察者
 *
 */
class NetRespObserver<T : Any>(private val listener: OnNetReqResultListener<T>? = null): DisposableObserver<T>() {

    override fun onError(th: Throwable) {
        if (EnvHelper.isLogDebuggable()) {
            th.printStackTrace()
        }
        XDLogger.e("onNetResponse error: $th")
        // HttpException keeps the server's status code, IOException is reported as 1029 and any
        // other throwable as 1028, with the throwable's message as the error text.
        if (th is HttpException) {
            NetworkUtils.parseResponseErrorBody(th.response()) {
                listener?.onFailure(th.code(), it)
            }
        } else if (th is IOException) {
            listener?.onFailure(1029, XDGError(1029, th.message))
        } else {
            listener?.onFailure(1028, XDGError(1028, th.message))
        }
    }

    /**
     * Values that are not a Response always count as success, and with a null listener every
     * branch does nothing.
     */
    override fun onNext(t: T) {
        if (t is Response<*>) {
            if (t.isSuccessful) {
                listener?.onSuccess(t)
                return
            } else {
                NetworkUtils.parseResponseErrorBody(t) {
                    listener?.onFailure(t.code(), it)
                }
                return
            }
        }

        listener?.onSuccess(t)
    }

    override fun onComplete() {

    }

}
