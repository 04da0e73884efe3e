/*
 * Drives a one-time-password screen: the UI calls onAction with an OtpAction, which is routed to a
 * network call that sends a code, logs in, binds or unbinds. Each call's progress and outcome are
 * pushed as OtpViewState values into a BehaviorSubject, which the UI observes through
 * viewStateSubject. Every request emits Loading(true) when it is subscribed, Loading(false) when
 * it ends, and then one result or error state. Failures first pass through business-code handlers
 * that can turn them into an e-mail conflict or a captcha prompt, and otherwise fall back to an
 * error tip. Separately, trackEvent and the request callbacks feed counters to LoginLogger, but
 * only when otpType is one of the Login types.
 */
package com.xd.intl.account.v2.ui.otp

import android.os.SystemClock
import com.xd.sdk.account.bean.BindStatusBean
import com.xd.sdk.account.bean.CodeSendResult
import com.xd.intl.account.bean.UnbindTypeBean
import com.xd.intl.account.utils.AccountApiManager
import com.xd.intl.account.v2.domain.model.OtpReqParam
import com.xd.intl.account.v2.domain.model.UnionToken
import com.xd.sdk.common.bean.XDAccessToken
import com.xd.sdk.common.net.NetworkError
import com.xd.sdk.common.net.NetworkObserver
import com.xd.intl.common.tracker.aliyun.LoginLogger
import com.xd.sdk.core.utils.LifeUtil
import com.xd.sdk.common.utils.Res

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

import java.util.concurrent.TimeUnit

/**
 * The otpType given here is fixed for the instance and decides which LoginLogger events, if any,
 * are reported.
 */
class OtpViewModel(private val otpType: OtpType) {

    /**
     * Counts successful code verifications. It is raised only in logIn's success path, so a
     * failure reports the number of earlier successes, for example 0 when the first attempt fails.
     */
    private var verifyTimes = 0
    /**
     * Counts successful code sends across sendCode and sendCode4Unbind and follows the same rule
     * as verifyTimes, so two good sends followed by a failure report 2.
     */
    private var codeSendTimes = 0

    /**
     * Counts captcha page views coming from trackEvent; a CaptchaSuccess event reads this value
     * without raising it.
     */
    private var captchaTimes = 0
    private var lastActionTime = 0L
    /**
     * A BehaviorSubject keeps the latest state, so a UI that subscribes late still receives the
     * current screen state first.
     */
    private val _viewStateSubject = BehaviorSubject.create<OtpViewState>()
    /**
     * hide() exposes only the Observable side, so callers can observe states but cannot push them.
     */
    val viewStateSubject: Observable<OtpViewState> = _viewStateSubject.hide()
    /**
     * Holds the wrapper subscriptions made by onAction and trackEvent; clear() disposes them.
     */
    private val _disposable = CompositeDisposable()

    /**
     * Binds the account described by unionToken. Success yields BindProcessResult; a failure goes
     * through the risk check and otherwise shows a code error tip.
     */
    private fun bind(unionToken: UnionToken) {
        AccountApiManager.unionBind(unionToken)
            .doOnSubscribe {
                renderViewState(OtpViewState.Loading(true))
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally {
                renderViewState(OtpViewState.Loading(false))
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetworkObserver<BindStatusBean>() {
                override fun onRequestFailure(networkError: NetworkError) {
                    handleRiskViewError(networkError)  {
                        // The server's message is preferred; when it is null, a localized fallback
                        // string read from the app resources is used instead, here and in the
                        // other request callbacks.
                        val errorData = networkError.errorMsg ?: Res.getStringValue(
                                LifeUtil.getApp(),
                                "tds_network_error_safe_retry"
                            )
                        renderViewState(OtpViewState.ShowCodeErrorTips(errorData))
                    }
                }

                override fun onRequestSuccess(data: BindStatusBean) {
                    renderViewState(OtpViewState.BindProcessResult(data))
                }
            })
    }

    /**
     * Calls otherWise only when the business code is not one of the conflict codes, so callers can
     * nest further handlers inside it.
     */
    private fun handleEmailConflictError(error: NetworkError, otherWise: () -> Unit) {
        // Business codes reported when the e-mail conflicts with an existing account
        when(error.bizCode) {
            40021, 40901, 40902 -> {
                renderViewState(OtpViewState.EmailConflictError(error))
            }
            else -> { otherWise.invoke() }
        }
    }

    private fun handleRiskViewError(networkError: NetworkError, otherWise: () -> Unit) {
        // Business codes that ask for a risk check (captcha) before retrying
        when(networkError.bizCode) {
            // For both risk codes, the captcha scene is read from the error's data map; a missing
            // or non-String value becomes an empty string.
            40024 -> {
            renderViewState(
                OtpViewState.ShowRiskView(
                    networkError.errorDataMap?.get("captcha_scene") as? String ?: ""
                )
            )
        }
            40025 -> {
                renderViewState(
                    OtpViewState.ShowRiskView(
                        networkError.errorDataMap?.get("captcha_scene") as? String ?: ""
                    )
                )
            }
            else -> { otherWise.invoke() }
        }
    }

    /**
     * Logs in with unionToken; on success the UI receives UnionLoginSuccess carrying the
     * XDAccessToken.
     */
    private fun logIn(unionToken: UnionToken) {
        AccountApiManager.unionLogin(unionToken)
            .doOnSubscribe {
                renderViewState(OtpViewState.Loading(true))
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally {
                renderViewState(OtpViewState.Loading(false))
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetworkObserver<XDAccessToken>() {
                override fun onRequestFailure(networkError: NetworkError) {
                    // The verify failure is logged before the error is classified, so every
                    // failure is tracked whichever state is then shown.
                    trackOtpVerifyFailed(verifyTimes, networkError.errorMsg?:"")
                    // Order matters: e-mail conflict codes are checked first, then risk codes, and
                    // only a failure that matches neither shows the generic code error tip.
                    handleEmailConflictError(networkError) {
                        handleRiskViewError(networkError) {
                            val errorData = networkError.errorMsg ?: Res.getStringValue(
                                LifeUtil.getApp(),
                                "tds_network_error_safe_retry"
                            )
                            renderViewState(OtpViewState.ShowCodeErrorTips(errorData))
                        }
                    }

                }

                override fun onRequestSuccess(data: XDAccessToken) {
                    // The counter is raised before tracking, so the first success is reported as
                    // 1.
                    verifyTimes++
                    trackOtpVerifySuccess(verifyTimes)
                    renderViewState(OtpViewState.UnionLoginSuccess(data))
                }
            })
    }

    /**
     * Every state change goes through here, and subscribers receive states in the order they are
     * emitted.
     */
    private fun renderViewState(viewState: OtpViewState) {
        _viewStateSubject.onNext(viewState)
    }

    private fun sendCode(otpReqParam: OtpReqParam, sig: String?) {
        // A non-null sig is sent as a single Risk-Authenticate-Sig header, so sig "x" gives
        // mapOf("Risk-Authenticate-Sig" to "x"). A null sig passes null, and no header map is
        // built.
        AccountApiManager.sendVerificationCode(otpReqParam, sig?.run { mapOf("Risk-Authenticate-Sig" to sig) })
            .doOnSubscribe {
                renderViewState(OtpViewState.Loading(true))
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally {
                renderViewState(OtpViewState.Loading(false))
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetworkObserver<CodeSendResult>() {
                override fun onRequestFailure(networkError: NetworkError) {
                    trackOtpSendFailed(codeSendTimes, networkError.errorMsg?:"")
                    handleRiskViewError(networkError) {
                        val errorData = networkError.errorMsg ?: Res.getStringValue(
                            LifeUtil.getApp(),
                            "tds_network_error_safe_retry"
                        )
                        // Unlike the other requests, a failed send shows an account error tip
                        // rather than a code error tip.
                        renderViewState(OtpViewState.ShowAccountErrorTips(errorData))
                    }
                }

                override fun onRequestSuccess(data: CodeSendResult) {
                    codeSendTimes++
                    trackOtpSendSuccess(codeSendTimes)
                    renderViewState(OtpViewState.ShowCountDownTimer(data))
                }
            })
    }

    /**
     * Follows the same flow as sendCode but calls the unbind send endpoint and shares
     * codeSendTimes; a failure that is not a risk code shows a code error tip.
     */
    private fun sendCode4Unbind(otpReqParam: OtpReqParam, sig: String? ) {
        AccountApiManager.sendVerificationCode4Unbind(otpReqParam, sig?.run { mapOf("Risk-Authenticate-Sig" to sig) })
            .doOnSubscribe {
                renderViewState(OtpViewState.Loading(true))
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally {
                renderViewState(OtpViewState.Loading(false))
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetworkObserver<CodeSendResult>() {
                override fun onRequestFailure(networkError: NetworkError) {
                    trackOtpSendFailed(codeSendTimes, networkError.errorMsg?:"")
                    handleRiskViewError(networkError) {
                        val errorData = networkError.errorMsg ?: Res.getStringValue(
                            LifeUtil.getApp(),
                            "tds_network_error_safe_retry"
                        )
                        renderViewState(OtpViewState.ShowCodeErrorTips(errorData))
                    }
                }

                override fun onRequestSuccess(data: CodeSendResult) {
                    codeSendTimes++
                    trackOtpSendSuccess(codeSendTimes)
                    renderViewState(OtpViewState.ShowCountDownTimer(data))
                }
            })
    }

    private fun trackAuthCancel() {
        // Only the two Login types are tracked; any other OtpType produces no log.
        if (otpType == PhoneOtpType.Login || otpType == EmailOtpType.Login) {
            LoginLogger.getInstance().login2AuthorizeFailed("Login canceled")
        }
    }

    private fun trackAuthSuccess() {
        if (otpType == PhoneOtpType.Login || otpType == EmailOtpType.Login) {
            LoginLogger.getInstance().login2AuthorizeSuccess()
        }
    }

    /**
     * Button clicks are split by channel: phone Login and e-mail Login call different logger
     * methods, each passing the button type's type value.
     */
    private fun trackButtonClick(type: OtpLogEvent.ButtonType) {
        if (otpType == PhoneOtpType.Login) {
            LoginLogger.getInstance().phoneBtnClick(type.type)
        } else if (otpType == EmailOtpType.Login) {
            LoginLogger.getInstance().emailBtnClick(type.type)
        }
    }

    private fun trackCaptchaPageView(scene: String, times: Int) {
        if (otpType == PhoneOtpType.Login || otpType == EmailOtpType.Login) {
            LoginLogger.getInstance().captchaPage(scene, times)
        }
    }

    private fun trackCaptchaSuccess(scene: String, times: Int) {
        if (otpType == PhoneOtpType.Login || otpType == EmailOtpType.Login) {
            LoginLogger.getInstance().captchaSuccess(scene, times)
        }
    }

    private fun trackOtpSendFailed(times: Int, reason: String) {
        if (otpType == PhoneOtpType.Login) {
            LoginLogger.getInstance().mobileOtpSendFailed(times, reason)
        } else if (otpType == EmailOtpType.Login) {
            LoginLogger.getInstance().emailOtpSendFailed(times, reason)
        }
    }

    private fun trackOtpSendSuccess(times: Int) {
        if (otpType == PhoneOtpType.Login) {
            LoginLogger.getInstance().mobileOtpSendSuccess(times)
        } else if (otpType == EmailOtpType.Login) {
            LoginLogger.getInstance().emailOtpSendSuccess(times)
        }
    }

    private fun trackOtpVerifyFailed(times: Int, reason: String) {
        if (otpType == PhoneOtpType.Login) {
            LoginLogger.getInstance().mobileOtpVerifyFailed(times, reason)
        } else if (otpType == EmailOtpType.Login) {
            LoginLogger.getInstance().emailOtpVerifyFailed(times, reason)
        }
    }

    private fun trackOtpVerifySuccess(times: Int) {
        if (otpType == PhoneOtpType.Login) {
            LoginLogger.getInstance().mobileOtpVerifySuccess(times)
        } else if (otpType == EmailOtpType.Login) {
            LoginLogger.getInstance().emailOtpVerifySuccess(times)
        }
    }

    /**
     * The phone page view is logged with two empty-string arguments.
     */
    private fun trackPageView() {
        if (otpType == PhoneOtpType.Login) {
            LoginLogger.getInstance().smsLoginPage("", "")
        } else if (otpType == EmailOtpType.Login) {
            LoginLogger.getInstance().emailLoginPage()
        }
    }

    /**
     * Unbinds using unbindTypeBean, and renders results and errors the same way bind does.
     */
    private fun unbind(unbindTypeBean: UnbindTypeBean) {
        AccountApiManager.unbind(unbindTypeBean)
            .doOnSubscribe {
                renderViewState(OtpViewState.Loading(true))
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally {
                renderViewState(OtpViewState.Loading(false))
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetworkObserver<BindStatusBean>() {
                override fun onRequestFailure(networkError: NetworkError) {
                    handleRiskViewError(networkError)  {
                        val errorData = networkError.errorMsg ?: Res.getStringValue(
                            LifeUtil.getApp(),
                            "tds_network_error_safe_retry"
                        )
                        renderViewState(OtpViewState.ShowCodeErrorTips(errorData))
                    }
                }

                override fun onRequestSuccess(data: BindStatusBean) {
                    renderViewState(OtpViewState.BindProcessResult(data))
                }
            })
    }

    /**
     * CompositeDisposable.clear disposes the held subscriptions but leaves the container usable,
     * so onAction and trackEvent still work after this call.
     */
    fun clear() {
        _disposable.clear()
    }

    /**
     * Entry point for user actions. Each action is wrapped in its own one-item Observable and
     * dispatched to the matching request method.
     */
    fun onAction(action: OtpAction) {
        val now = SystemClock.elapsedRealtime()
        if (now - lastActionTime < TimeUnit.SECONDS.toMillis(1)) return
        lastActionTime = now
        _disposable.add(
            Observable.just(action)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe { triggerEvent ->
                    when (triggerEvent) {
                        is OtpAction.SendCode -> {
                            sendCode(triggerEvent.otpReqParam, triggerEvent.sig)
                        }
                        is OtpAction.SendCode4Unbind -> {
                            sendCode4Unbind(triggerEvent.otpReqParam, triggerEvent.sig)
                        }
                        is OtpAction.LogIn -> {
                            logIn(triggerEvent.unionToken)
                        }
                        is OtpAction.Bind -> {
                            bind(triggerEvent.unionToken)
                        }
                        is OtpAction.Unbind -> {
                            unbind(triggerEvent.unbindTypeBean)
                        }
                    }
                }
        )
    }

    /**
     * Entry point for logging. Observable.just emits synchronously, so the matching tracker runs
     * on the caller's thread before this method returns.
     */
    fun trackEvent(event: OtpLogEvent) {
        _disposable.add(
            Observable.just(event).subscribe {
                when (event) {
                    is OtpLogEvent.AuthCancel -> {
                        trackAuthCancel()
                    }
                    is OtpLogEvent.AuthSuccess -> {
                        trackAuthSuccess()
                    }
                    is OtpLogEvent.ButtonClick -> {
                        trackButtonClick(event.buttonType)
                    }
                    is OtpLogEvent.CaptchaPageView -> {
                        val scene = event.scene
                        // The counter is raised before logging, so the first captcha page view is
                        // reported as 1 and the second as 2.
                        captchaTimes++
                        trackCaptchaPageView(scene, captchaTimes)
                    }
                    is OtpLogEvent.CaptchaSuccess -> {
                        // Reports the number of captcha page views so far; after two page views, a
                        // success is logged with 2.
                        trackCaptchaSuccess(event.scene, captchaTimes)
                    }
                    is OtpLogEvent.PageView -> {
                        trackPageView()
                    }
                }
            }
        )
    }
}
