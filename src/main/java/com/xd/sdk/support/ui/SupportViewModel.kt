/*
 * Turns support actions into a stream of view states. Each action waits one second, then requests
 * a support URL from the logged-in or anonymous endpoint, which the constructor flag selects.
 * Results go out through a non-replaying subject as Loading, success or error states, so only
 * observers that are already subscribed receive them. Every delayed action and network
 * subscription is collected in one composite disposable, which release cancels.
 */
package com.xd.sdk.support.ui

import com.xd.sdk.common.net.NetworkError
import com.xd.sdk.common.net.NetworkObserver
import com.xd.sdk.support.XDSupportManager
import com.xd.sdk.support.bean.SupportBean
import com.xd.sdk.support.data.api.SupportApiManager
import com.xd.sdk.support.domain.model.CustomerServiceReqParams
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

internal class SupportViewModel(private val isLogin: Boolean) {

    private val _viewStateSubject: PublishSubject<SupportViewState> = PublishSubject.create()
    /**
     * hide exposes the subject as a read-only observable, so callers cannot emit states into it.
     */
    val viewStateSubject = _viewStateSubject.hide()

    private val _disposable = CompositeDisposable()

    /**
     * 获取客服地址
     */
    private fun getSupportUrl(params: CustomerServiceReqParams) {
        // Anonymous requests also carry the manager's anonymous id, while logged-in requests send
        // only the params.
        val observable = if (isLogin) {
            SupportApiManager.getUserCustomerSupportUrl(params)
        } else {
            val anonymousId = XDSupportManager.getInstance().anonymousId
            SupportApiManager.getAnonymousCustomerSupportUrl(anonymousId, params)
        }

        // Loading(true) is emitted on subscribe and Loading(false) in doFinally, which runs after
        // success, failure or disposal, so the loader is always hidden again.
        observable.doOnSubscribe { renderViewState(SupportViewState.Loading(true)) }
            .doFinally { renderViewState(SupportViewState.Loading(false)) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                object : NetworkObserver<SupportBean>() {
                    override fun onSubscribe(d: Disposable) {
                        super.onSubscribe(d)
                        // Registering the request here lets release cancel it while it is still in
                        // flight.
                        _disposable.add(d)
                    }

                    override fun onRequestSuccess(data: SupportBean) {
                        // A null or empty URL counts as a failure: for example, an empty string
                        // produces GetSupportUrlError with the message "URL is empty".
                        var isSuccess = false
                        data.getUrl()?.takeIf { it.isNotEmpty() }?.let {
                            renderViewState(SupportViewState.GetSupportUrlSuccess(it, data.isXD()))
                            isSuccess = true
                        }
                        if (!isSuccess) {
                            renderViewState(SupportViewState.GetSupportUrlError(Throwable("URL is empty")))
                        }
                    }

                    override fun onRequestFailure(networkError: NetworkError) {
                        renderViewState(SupportViewState.GetSupportUrlError(networkError))
                    }
                }
            )
    }

    private fun renderViewState(supportViewState: SupportViewState) {
        _viewStateSubject.onNext(supportViewState)
    }

    /**
     * 下发Action执行相关操作
     */
    fun onAction(action: SupportAction) {
        // 延时1秒后执行
        _disposable.add(
            Observable.just(action)
                .delay(1, TimeUnit.SECONDS)
                .subscribe(
                    {
                        // RxJava's delay runs on the computation scheduler, so the request is
                        // started from that thread, and the switch to the main thread happens in
                        // the request chain.
                        when (action) {
                            is SupportAction.Get -> getSupportUrl(action.params)
                        }
                    },
                    { it.printStackTrace() }
                )
        )
    }

    /**
     * 释放相关资源
     */
    fun release() {
        // clear disposes pending delayed actions and requests but leaves the composite usable for
        // later actions.
        if (_disposable.size() > 0) {
            _disposable.clear()
        }
    }
}
