/*
 * Runs a network Observable on the io scheduler and delivers its results to a listener on the main
 * thread through NetRespObserver, optionally wrapping the stream with a loading transformer tied
 * to an Activity. Also adds SingleEmitter helpers that drop signals once the subscriber has
 * disposed.
 */
package com.xd.intl.common.utils

import android.app.Activity
import com.xd.intl.common.base.NetRespObserver
import com.xd.intl.common.callback.OnNetReqResultListener
import com.xd.sdk.common.utils.RxLoadingTransformer
import io.reactivex.Observable
import io.reactivex.SingleEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

fun <T : Any> Observable<T>.runWithActivity(
    activity: Activity,
    result: OnNetReqResultListener<T>,
    autoLoadingEnable: Boolean? = false
) {
    // Only an explicit true adds the loading transformer; false and null both take the plain
    // branch.
    if(autoLoadingEnable == true){
            this.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(RxLoadingTransformer.newAutoLoadingTransformer(activity))
            .subscribe(NetRespObserver(result))
    }else{
            this.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(NetRespObserver(result))
    }
}

fun <T> SingleEmitter<T>.safeOnError(throwable: Throwable) {
    // In RxJava 2, an error emitted after disposal goes to the global error handler, so it is
    // skipped here.
    if (!isDisposed) {
        onError(throwable)
    }
}

fun <T : Any> SingleEmitter<T>.safeOnSuccess(result: T) {
    if (!isDisposed) {
        onSuccess(result)
    }
}
