/*
 * Builds an ObservableTransformer that shows a loading indicator when the stream is subscribed and
 * dismisses it when the stream terminates or is disposed.
 */
package com.xd.sdk.common.utils

import android.app.Activity

import com.xd.sdk.core.widget.LoadingManager
import com.xd.sdk.core.widget.showLoading

import io.reactivex.ObservableTransformer

import java.lang.ref.WeakReference

object RxLoadingTransformer {

    @JvmStatic
    fun <T> newAutoLoadingTransformer(activity: Activity): ObservableTransformer<T, T> {
        // The weak reference keeps the transformer from holding the activity alive; if the
        // activity was collected, showLoading receives null.
        val ref = WeakReference(activity)
        return ObservableTransformer { upstream ->
            upstream.doOnSubscribe {
                showLoading(ref.get())
            }.doFinally {
                LoadingManager.dismissLoading()
            }
        }
    }
}
