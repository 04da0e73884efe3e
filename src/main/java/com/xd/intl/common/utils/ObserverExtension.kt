/*
 * Adds an extension that subscribes an RxJava Observable on the IO scheduler and delivers its
 * events on the Android main thread to a NetRespObserver wrapping the listener.
 */
package com.xd.intl.common.utils

import android.app.Activity
import com.xd.intl.common.base.NetRespObserver
import com.xd.intl.common.callback.OnNetReqResultListener
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

fun <T : Any> Observable<T>.runWithActivity(activity: Activity,
                                             result: OnNetReqResultListener<T>,
                                             autoLoadingEnable: Boolean? = false) {
    // A null or false flag takes the plain branch; only true adds the transformer.
    if (autoLoadingEnable == true) {
        // The transformer is composed after observeOn, so its operators receive events on the main
        // thread.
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
