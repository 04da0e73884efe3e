/*
 * Turns dashboard actions into view states: a LoadData action requests a web session code for the
 * userinfo scope and publishes loading, result or error states through a BehaviorSubject that the
 * view observes. A new observer gets the latest state at once and then each later one.
 * Loading(true) and Loading(false) bracket every request, with the success or error state arriving
 * between them.
 */
package com.xd.intl.account.v2.ui.userdashboard

import com.xd.intl.account.utils.AccountApiManager
import com.xd.sdk.account.v2.bean.WebSessionCode
import com.xd.sdk.common.net.NetworkError
import com.xd.sdk.common.net.NetworkObserver
import com.xd.sdk.account.v2.ui.userdashboard.UserDashboardViewState
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit

class UserDashboardViewModel {

    companion object {
        private const val SCOPE = "userinfo"
    }

    /**
     * Holds the latest state so a view that subscribes late still receives it; only
     * renderViewState pushes into it.
     */
    private val _viewStateSubject = BehaviorSubject.create<UserDashboardViewState>()
    /**
     * hide() exposes the stream without letting callers emit states into it.
     */
    val viewStateSubject: Observable<UserDashboardViewState> = _viewStateSubject.hide()

    private val _disposable = CompositeDisposable()

    private fun applyCode() {
        AccountApiManager.applyCode(SCOPE)
            .doOnSubscribe {
                renderViewState(UserDashboardViewState.Loading(true))
            }
            .doFinally {
                renderViewState(UserDashboardViewState.Loading(false))
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetworkObserver<WebSessionCode>() {
                override fun onRequestSuccess(data: WebSessionCode) {
                    renderViewState(UserDashboardViewState.LoadTokenSessionWeb(data.code))
                }

                override fun onRequestFailure(networkError: NetworkError) {
                    renderViewState(UserDashboardViewState.Error(networkError.errorMsg))
                }
            })
    }

    private fun renderViewState(viewState: UserDashboardViewState) {
        _viewStateSubject.onNext(viewState)
    }

    fun clear() {
        // clear() rather than dispose() leaves the container usable, so onAction still works
        // afterwards.
        _disposable.clear()
    }

    fun onAction(action: UserDashboardAction) {
        _disposable.add(
            Observable.just(action)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe { viewAction ->
                    when (viewAction) {
                        UserDashboardAction.LoadData.INSTANCE -> {
                            applyCode()
                        }
                        else -> {
                            // no-op
                        }
                    }
                }
        )
    }
}
