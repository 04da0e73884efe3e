/*
 * Kotlin extensions that run RxJava 2 work on the io scheduler and deliver results on the Android
 * main thread, bind an Observable to an OnNetReqResultListener through NetRespObserver, and guard
 * SingleEmitter calls against a disposed subscriber.
 */
package com.xd.sdk.common.utils

import android.app.Activity

import com.xd.intl.common.base.NetRespObserver
import com.xd.intl.common.callback.OnNetReqResultListener

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

fun <T> Single<T>.ioToMain(): Single<T> {
    return this.subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
}

fun <T> Observable<T>.ioToMain(): Observable<T> {
    return this.subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
}


/**
 * A null isWithLoading counts as false, so the loading transformer is added only when it is true.
 */
fun <T : Any> Observable<T>.runWithActivity(activity: Activity, result: OnNetReqResultListener<T>, isWithLoading: Boolean? = false){
    if (isWithLoading == true) {
        this.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(RxLoadingTransformer.newAutoLoadingTransformer(activity))
            .subscribe(NetRespObserver(result))
    } else {
        this.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(NetRespObserver(result))
    }
}

/**
 * Emissions after disposal are dropped instead of reaching the emitter, which in RxJava 2 would
 * route a late error to the global error handler.
 */
fun <T> SingleEmitter<T>.safeOnError(throwable: Throwable) {
    if (!isDisposed) {
        onError(throwable)
    }
}

fun <T : Any> SingleEmitter<T>.safeOnSuccess(result: T) {
    if (!isDisposed) {
        onSuccess(result)
    }
}
