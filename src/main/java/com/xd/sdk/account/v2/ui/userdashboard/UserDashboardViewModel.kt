/*
 * Turns screen actions into view states: onAction waits one second and then, for LoadData,
 * requests an auth code with the userinfo scope. The request emits Loading(true), then
 * LoadTokenSessionWeb or Error, then Loading(false), through a PublishSubject that is exposed
 * read-only. Every subscription goes into one CompositeDisposable, which clear() disposes.
 */
package com.xd.sdk.account.v2.ui.userdashboard

import com.xd.sdk.account.utils.AccountApiManager
import com.xd.sdk.account.v2.bean.WebSessionCode
import com.xd.sdk.common.net.NetworkError
import com.xd.sdk.common.net.NetworkObserver
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit

class UserDashboardViewModel {

  private val _viewStateSubject: PublishSubject<UserDashboardViewState> = PublishSubject.create()
  val viewStateSubject: Observable<UserDashboardViewState> = _viewStateSubject.hide()
  private val _disposable = CompositeDisposable()

  // 请求数据
  private fun applyCode() {
    // The request's disposable joins _disposable, so clear() cancels it; doFinally emits
    // Loading(false) after success, failure or disposal.
    AccountApiManager.applyCode(SCOPE)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnSubscribe { _disposable.add(it) }
        .doOnSubscribe {
          renderViewState(UserDashboardViewState.Loading(true))
        }
        .doFinally {
          renderViewState(UserDashboardViewState.Loading(false))
        }
        .subscribe(
            object : NetworkObserver<WebSessionCode>() {
              override fun onRequestFailure(networkError: NetworkError) {
                renderViewState(UserDashboardViewState.Error(networkError.errorMsg))
              }

              override fun onRequestSuccess(data: WebSessionCode) {
                renderViewState(UserDashboardViewState.LoadTokenSessionWeb(data.code))
              }
            }
        )
  }

  private fun renderViewState(state: UserDashboardViewState) {
    _viewStateSubject.onNext(state)
  }

  fun clear() {
    _disposable.dispose()
  }

  /**
   * Each call schedules its own delayed action, so two quick calls start two requests; actions
   * other than LoadData do nothing.
   */
  fun onAction(action: UserDashboardAction) {
    _disposable.add(
        Observable.just(action)
            .delay(1, TimeUnit.SECONDS)
            .subscribe {
              if (action is UserDashboardAction.LoadData) {
                applyCode()
              }
            }
    )
  }

  companion object {
    private const val SCOPE = "userinfo"
  }
}
