/*
 * Converts any upstream Single error into a NetworkError and hands it to the subclass hook. It
 * then re-emits that NetworkError, so downstream subscribers see it instead of the original
 * throwable.
 */
package com.xd.intl.common.net.transformer

import com.xd.sdk.common.net.NetworkError
import com.xd.intl.common.utils.NetworkUtils

import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.SingleTransformer

/**
 * rx 处理NetworkError 的Transformer
 */
abstract class RxNetworkErrorTransformer<T> : SingleTransformer<T, T> {

    override fun apply(upstream: Single<T>): SingleSource<T> {
        return upstream.onErrorResumeNext {
            val error = NetworkUtils.throwableMap2NetworkError(it)
            // Runs before the error is re-emitted downstream.
            handleNetworkError(error)
            Single.error(error)
        }
    }

    /**
     * 子类来处理 NetworkError
     * */
    abstract fun handleNetworkError(networkError: NetworkError)
}
