/*
 * Runs a one-time-password screen. UI actions are delayed one second, then turned into
 * AccountApiManager requests, and each request's progress and outcome is pushed as an OtpViewState
 * through a BehaviorSubject that callers read via viewStateSubject. Every request brackets itself
 * with Loading(true) and Loading(false), runs on the io scheduler and delivers results on the main
 * thread. Failures pass through helpers that turn certain biz codes into captcha or email-conflict
 * states before falling back to a generic Error. Counters for code sends, verifications and
 * captcha pages feed LoginLogger, which only logs when otpType is a login type.
 */
package com.xd.sdk.account.v2.ui.otp

import com.xd.sdk.account.analytics.LoginLogger
import com.xd.sdk.account.bean.BindStatusBean
import com.xd.sdk.account.bean.CodeSendResult
import com.xd.sdk.account.bean.UnbindTypeBean
import com.xd.sdk.account.utils.AccountApiManager
import com.xd.sdk.account.v2.domain.model.OtpReqParam
import com.xd.sdk.account.v2.domain.model.UnionToken
import com.xd.sdk.common.bean.XDAccessToken
import com.xd.sdk.common.net.NetworkError
import com.xd.sdk.common.net.NetworkObserver
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit

/**
 * otpType is fixed for the instance and decides which LoginLogger calls, if any, the tracking
 * methods make.
 */
class OtpViewModel(private val otpType: OtpType) {
    /**
     * A BehaviorSubject replays the latest state to each new subscriber, so a view that subscribes
     * late still sees the current state.
     */
    private val _viewStateSubject: BehaviorSubject<OtpViewState> = BehaviorSubject.create()
    /**
     * hide() exposes the subject only as an Observable, so outside code can read states but cannot
     * push them.
     */
    val viewStateSubject: Observable<OtpViewState> = _viewStateSubject.hide()

    private val _disposable = CompositeDisposable()

    /**
     * Counts successful logins only; a failure reports the current value, so a failure before any
     * success is logged with 0.
     */
    private var verifyTimes = 0

    /**
     * Shared by sendCode and sendCode4Unbind, so sends of both kinds add to one running count.
     */
    private var codeSendTimes = 0

    /**
     * Raised on each CaptchaPageView and read, without being raised, by CaptchaSuccess.
     */
    private var captchaTimes = 0

    /**
     * Sends the bind request; a success emits BindProcessResult, and a failure may become a
     * captcha prompt before it falls back to Error.
     */
    internal fun bind(token: UnionToken) {
        AccountApiManager.unionBind(token)
            .doOnSubscribe {
                // doOnSubscribe sits above subscribeOn, so this Loading state is emitted from the
                // io thread, not the main thread.
                renderViewState(OtpViewState.Loading(true))
            }
            .doFinally {
                renderViewState(OtpViewState.Loading(false))
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetworkObserver<BindStatusBean>() {
                // The result callbacks come after observeOn, so the states they render are emitted
                // on the main thread.
                override fun onRequestSuccess(data: BindStatusBean) {
                    renderViewState(OtpViewState.BindProcessResult(data))
                }

                override fun onRequestFailure(networkError: NetworkError) {
                    handleRiskViewError(networkError) {
                        renderViewState(OtpViewState.Error(networkError))
                    }
                }
            })
    }

    /**
     * Biz codes 40021, 40901 and 40902 become EmailConflictError; any other code runs the caller's
     * fallback instead.
     */
    private fun handleEmailConflictError(
        e: NetworkError,
        function: () -> Unit
    ) {

        when (e.bizCode) {
            40021, 40901, 40902 -> renderViewState(
                OtpViewState.EmailConflictError(e)
            )

            else -> function()
        }
    }

    /**
     * Biz codes 40024 and 40025 become ShowRiskView; any other code runs the fallback, so the
     * fallback never runs for those two codes.
     */
    internal fun handleRiskViewError(
        e: NetworkError,
        function: () -> Unit
    ) {
        // The scene is read from errorDataMap["captcha_scene"] only if it is a String; a missing
        // map, a missing key or a non-String value such as 5 all yield ShowRiskView("").
        when (e.bizCode) {
            // The server asks for a captcha before the request can go on
            40024, 40025 -> {
                (e.errorDataMap?.get("captcha_scene") as? String)?.let { scene ->
                    renderViewState(OtpViewState.ShowRiskView(scene))
                } ?: renderViewState(OtpViewState.ShowRiskView(""))
            }

            else -> function()
        }
    }

    /**
     * Login failures pass through the email-conflict check rather than the captcha check that the
     * other requests use.
     */
    internal fun logIn(unionToken: UnionToken) {
        AccountApiManager.unionLogin(unionToken)
            .doOnSubscribe {
                renderViewState(OtpViewState.Loading(true))
            }
            .doFinally {
                renderViewState(
                    OtpViewState.Loading(false)
                )
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :
                NetworkObserver<XDAccessToken>() {
                override fun onRequestSuccess(data: XDAccessToken) {
                    // The count is raised before tracking, so the first successful login is
                    // reported as 1.
                    verifyTimes++
                    trackOtpVerifySuccess(verifyTimes)
                    renderViewState(OtpViewState.UnionLoginSuccess(data))
                }

                override fun onRequestFailure(networkError: NetworkError) {
                    // A null errorMsg is logged as an empty string.
                    trackOtpVerifyFailed(verifyTimes, networkError.errorMsg ?: "")
                    handleEmailConflictError(networkError) {
                        renderViewState(OtpViewState.Error(networkError))
                    }
                }
            })
    }

    /**
     * BehaviorSubject.onNext is called from both io and main threads by the request chains above.
     */
    internal fun renderViewState(viewState: OtpViewState) {
        _viewStateSubject.onNext(viewState)
    }

    /**
     * A non-null sig is sent as a single Risk-Authenticate-Sig entry; a null sig passes null
     * instead of a map.
     */
    internal fun sendCode(otpReqParam: OtpReqParam, sig: String?) {
        AccountApiManager.sendVerificationCode(otpReqParam, sig?.let { mapOf("Risk-Authenticate-Sig" to it) })
            .doOnSubscribe {
                renderViewState(OtpViewState.Loading(true))
            }
            .doFinally {
                renderViewState(OtpViewState.Loading(false))
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetworkObserver<CodeSendResult>() {
                override fun onRequestSuccess(data: CodeSendResult) {
                    // Raised before tracking, so the first successful send reports 1, and a
                    // failure after it reports 1.
                    codeSendTimes++
                    trackOtpSendSuccess(codeSendTimes)
                    renderViewState(OtpViewState.ShowCountDownTimer(data))
                }

                override fun onRequestFailure(networkError: NetworkError) {
                    trackOtpSendFailed(codeSendTimes, networkError.errorMsg ?: "")
                    handleRiskViewError(networkError) {
                        renderViewState(OtpViewState.Error(networkError))
                    }
                }
            })
    }

    /**
     * Same flow as sendCode, but uses the unbind endpoint; it shares the same send counter and the
     * same send analytics.
     */
    internal fun sendCode4Unbind(otpReqParam: OtpReqParam, sig: String?) {
        AccountApiManager.sendVerificationCode4Unbind(otpReqParam, sig?.let { mapOf("Risk-Authenticate-Sig" to it) })
            .doOnSubscribe {
                renderViewState(OtpViewState.Loading(true))
            }
            .doFinally {
                renderViewState(OtpViewState.Loading(false))
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetworkObserver<CodeSendResult>() {
                override fun onRequestSuccess(data: CodeSendResult) {
                    codeSendTimes++
                    trackOtpSendSuccess(codeSendTimes)
                    renderViewState(OtpViewState.ShowCountDownTimer(data))
                }

                override fun onRequestFailure(networkError: NetworkError) {
                    trackOtpSendFailed(codeSendTimes, networkError.errorMsg ?: "")
                    handleRiskViewError(networkError) {
                        renderViewState(OtpViewState.Error(networkError))
                    }
                }
            })
    }

    /**
     * Login-only tracking: a login cancel is recorded only for phone or email login; all other OTP
     * types log nothing.
     */
    internal fun trackAuthCancel() {
        if (otpType == PhoneOtpType.Login || otpType == EmailOtpType.Login) {
            LoginLogger.getInstance().login2AuthorizeFailed("Login canceled")
        }
    }

    internal fun trackAuthSuccess() {
        if (otpType == PhoneOtpType.Login || otpType == EmailOtpType.Login) {
            LoginLogger.getInstance().login2AuthorizeSuccess()
        }
    }

    /**
     * Phone and email logins go to separate logger methods with the button's type string; other
     * OTP types log nothing.
     */
    internal fun trackButtonClick(type: OtpLogEvent.ButtonType) {
        if (otpType == PhoneOtpType.Login) {
            LoginLogger.getInstance().phoneBtnClick(type.type)
        } else if (otpType == EmailOtpType.Login) {
            LoginLogger.getInstance().emailBtnClick(type.type)
        }
    }


    /**
     * The times value is supplied by trackEvent from captchaTimes.
     */
    internal fun trackCaptchaPageView(scene: String, times: Int) {
        if (otpType == PhoneOtpType.Login || otpType == EmailOtpType.Login) {
            LoginLogger.getInstance().captchaPage(scene, times)
        }
    }

    internal fun trackCaptchaSuccess(scene: String, times: Int) {
        if (otpType == PhoneOtpType.Login || otpType == EmailOtpType.Login) {
            LoginLogger.getInstance().captchaSuccess(scene, times)
        }
    }

    /**
     * Only failed code sends for phone or email login are recorded, each with its own logger
     * method.
     */
    private fun trackOtpSendFailed(times: Int, errorMsg: String) {
        if (otpType == PhoneOtpType.Login) {
            LoginLogger.getInstance().mobileOtpSendFailed(times, errorMsg)
        } else if (otpType == EmailOtpType.Login) {
            LoginLogger.getInstance().emailOtpSendFailed(times, errorMsg)
        }
    }

    /**
     * Only successful code sends for phone or email login are recorded, under matching logger
     * methods.
     */
    private fun trackOtpSendSuccess(times: Int) {
        if (otpType == PhoneOtpType.Login) {
            LoginLogger.getInstance().mobileOtpSendSuccess(times)
        } else if (otpType == EmailOtpType.Login) {
            LoginLogger.getInstance().emailOtpSendSuccess(times)
        }
    }

    /**
     * Only failed verifications for phone or email login are recorded, each with its own logger
     * method.
     */
    private fun trackOtpVerifyFailed(times: Int, errorMsg: String) {
        if (otpType == PhoneOtpType.Login) {
            LoginLogger.getInstance().mobileOtpVerifyFailed(times, errorMsg)
        } else if (otpType == EmailOtpType.Login) {
            LoginLogger.getInstance().emailOtpVerifyFailed(times, errorMsg)
        }
    }

    /**
     * Only successful verifications for phone or email login are recorded, under matching logger
     * methods.
     */
    private fun trackOtpVerifySuccess(times: Int) {
        if (otpType == PhoneOtpType.Login) {
            LoginLogger.getInstance().mobileOtpVerifySuccess(times)
        } else if (otpType == EmailOtpType.Login) {
            LoginLogger.getInstance().emailOtpVerifySuccess(times)
        }
    }

    /**
     * The phone login page is logged with two empty strings; the email login page takes no
     * arguments.
     */
    internal fun trackPageView() {
        if (otpType == PhoneOtpType.Login) {
            LoginLogger.getInstance().smsLoginPage("", "")
        } else if (otpType == EmailOtpType.Login) {
            LoginLogger.getInstance().emailLoginPage()
        }
    }

    /**
     * Sends the unbind request and reports it through BindProcessResult, the same state that bind
     * uses.
     */
    internal fun unbind(bean: UnbindTypeBean) {
        AccountApiManager.unbind(bean)
            .doOnSubscribe {
                renderViewState(
                    OtpViewState.Loading(true)
                )
            }
            .doFinally {
                renderViewState(
                    OtpViewState.Loading(false)
                )
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetworkObserver<BindStatusBean>() {
                // A successful unbind reuses the BindProcessResult state, so the view tells bind
                // and unbind apart by its own context.
                override fun onRequestSuccess(data: BindStatusBean) {
                    renderViewState(
                        OtpViewState.BindProcessResult(
                            data
                        )
                    )
                }

                override fun onRequestFailure(networkError: NetworkError) {
                    handleRiskViewError(networkError) {
                        renderViewState(OtpViewState.Error(networkError))
                    }
                }
            })
    }

    /**
     * Disposes only what _disposable holds, which is the delayed action and tracking
     * subscriptions; clear() leaves the object reusable, unlike dispose().
     */
    fun clear() {
        _disposable.clear()
    }

    /**
     * Each action waits one second on RxJava's computation scheduler before dispatching; calling
     * clear() within that second drops the action before any request starts.
     */
    fun onAction(action: OtpAction) {
        // The action is handled after a one-second delay
        _disposable.add(
            Observable.just(action)
                .delay(1L, TimeUnit.SECONDS)
                .subscribe {
                    // The when is exhaustive over the OtpAction types handled here, and each
                    // branch starts its own request chain with its own threading.
                    when (action) {
                        is OtpAction.Bind -> bind(action.unionToken)

                        is OtpAction.LogIn -> logIn(action.unionToken)

                        is OtpAction.SendCode -> sendCode(action.otpReqParam, action.sig)

                        is OtpAction.SendCode4Unbind -> sendCode4Unbind(
                            action.otpReqParam,
                            action.sig
                        )

                        is OtpAction.Unbind -> unbind(action.unbindTypeBean)
                    }
                }
        )
    }

    /**
     * Observable.just with no delay or scheduler runs the subscriber at once on the calling
     * thread, so tracking happens synchronously.
     */
    fun trackEvent(event: OtpLogEvent) {
        _disposable.add(
            Observable.just(event).subscribe {
                when (event) {
                    OtpLogEvent.AuthCancel -> trackAuthCancel()

                    OtpLogEvent.AuthSuccess -> trackAuthSuccess()

                    is OtpLogEvent.ButtonClick -> trackButtonClick(event.buttonType)

                    is OtpLogEvent.CaptchaPageView -> {
                        // Raised before logging, so the first captcha page is reported as 1.
                        captchaTimes++
                        trackCaptchaPageView(event.scene, captchaTimes)

                    }

                    is OtpLogEvent.CaptchaSuccess -> {
                        // Reports the count of pages shown so far; after two CaptchaPageView
                        // events, a success is logged with 2.
                        trackCaptchaSuccess(event.scene, captchaTimes)

                    }

                    is OtpLogEvent.PageView -> {
                        // Page views are logged only for phone and email login; other OTP types
                        // log nothing.
                        trackPageView()
                    }
                }
            }
        )
    }
}
