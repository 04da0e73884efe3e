/*
 * Drives a phone-verification screen through two stages: sending an SMS code (for login, bind or
 * unbind), then checking the entered code with a sign-in, bind or unbind request to
 * TDSGlobalAccountComponent. Every request runs on the RxJava IO scheduler and is observed on the
 * Android main thread through NetRespObserver, so listener callbacks touch the view on the UI
 * thread. The only state the methods share is the nullable view reference set by attachView and
 * cleared by detachView. A successful login chains into getUserInfo, which delivers the final
 * result through sendSignInResult. LoginLogger counters are only updated on the login path, never
 * for bind or unbind.
 */
package com.xd.intl.account.impl

import com.xd.sdk.account.base.PhoneVerificationContract
import com.xd.sdk.account.bean.BindStatusBean
import com.xd.sdk.account.bean.CodeSendResult
import com.xd.sdk.account.bean.UnbindTypeBean
import com.xd.sdk.account.entity.SignInToken
import com.xd.sdk.account.v2.domain.model.PhoneLoginReqParam
import com.xd.sdk.account.v2.domain.model.PhoneUnionToken
import com.xd.sdk.account.utils.AccountApiManager
import com.xd.intl.common.base.NetRespObserver
import com.xd.intl.common.base.XDGError
import com.xd.sdk.common.bean.XDAccessToken
import com.xd.sdk.common.bean.XDGUser
import com.xd.intl.common.callback.OnNetReqResultListener
import com.xd.intl.common.global.GlobalUserStore
import com.xd.sdk.account.analytics.LoginLogger
import com.xd.sdk.core.utils.LifeUtil
import com.xd.sdk.common.utils.Res

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class PhoneVerificationPresenterImpl : PhoneVerificationContract.PhoneVerificationPresenter {

    /**
     * Each failure callback compares XDGError.code against these values to choose which view
     * method reports the failure.
     */
    companion object {
        private const val ERROR_CODE_PHONE_FORMAT_ERROR = 40022
        private const val ERROR_CODE_RISK_ACCOUNT = 40024
        private const val ERROR_CODE_SLIDE_VERIFY_ERROR = 40025
        private const val ERROR_CODE_VERIFY_ERROR = 40114
        private const val ERROR_CODE_FREQUENT_REQUEST = 42901
        private const val ERROR_CODE_FREQUENT_SIGN_IN = 42900
    }

    /**
     * Null before attachView and after detachView; every callback reaches the view through a safe
     * call, so a response that arrives after detach is silently dropped.
     */
    private var mView: PhoneVerificationContract.PhoneVerificationView? = null

    /**
     * Success passes the BindStatusBean to onBindProcessResultCall with a null error, the same
     * callback that unbindProcess uses.
     */
    private fun bindProcess(phoneSignInToken: SignInToken) {
        mView?.showLoading()
        AccountApiManager.unionBind(phoneSignInToken.toPhoneUnionToken()).toObservable()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(NetRespObserver(object : OnNetReqResultListener<BindStatusBean> {
                override fun onSuccess(data: BindStatusBean) {
                    mView?.hideLoading()
                    mView?.onBindProcessResultCall(data, null)
                }

                override fun onFailure(httpCode: Int, error: XDGError) {
                    mView?.hideLoading()
                    // A wrong code keeps the user on the code-entry step with an inline tip and
                    // returns before any toast; every other error first sends the view back to the
                    // phone-number step and then shows a toast.
                    if (error.code == ERROR_CODE_VERIFY_ERROR) {
                        mView?.showVerificationErrorTips(error.message ?: "验证码错误")
                        return
                    } else {
                        mView?.showStepInputPhoneNumViewWhenVerifyCodeError()
                    }
                    // Code 1029 is shown as the localized resource text instead of the server
                    // message; otherwise the server message is used, or a fallback built from the
                    // code, e.g. code 500 with a null message gives "unknown error: 500".
                    val notifyMessage = if (error.code == 1029) {
                        Res.getStringValue(LifeUtil.getApp(), "tds_network_error_safe_retry")
                    } else {
                        error.message ?: "unknown error: ${error.code}"
                    }
                    mView?.showToast(notifyMessage)
                }
            }))
    }

    // Accepts only 11-digit numbers starting with "1"
    private fun checkPhoneNumber(phoneNumber: String): Boolean {
        return if (phoneNumber.isEmpty() || phoneNumber.length != 11 || !phoneNumber.startsWith("1")) {
            mView?.showPhoneNumberFormatErrorTips("手机号码格式错误")
            false
        } else {
            true
        }
    }

    /**
     * Called only from the sign-in success path, after GlobalUserStore.INSTANCE.saveAccessToken, and it
     * reports exactly one of a user or an error through sendSignInResult.
     */
    private fun getUserInfo() {
        AccountApiManager.getUserInfo().toObservable()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(NetRespObserver(object : OnNetReqResultListener<XDGUser> {
                override fun onSuccess(data: XDGUser) {
                    mView?.sendSignInResult(data, null)
                }

                override fun onFailure(httpCode: Int, error: XDGError) {
                    // An HTTP 401 is replaced by XDGError 4101 "XD_TOKEN_EXPIRED" whatever the
                    // response body says; any other failure is passed through unchanged.
                    if (401 == httpCode) {
                        mView?.sendSignInResult(null, XDGError(4101, "XD_TOKEN_EXPIRED"))
                    } else {
                        mView?.sendSignInResult(null, error)
                    }
                }
            }))
    }

    /**
     * Builds UnbindTypeBean from the token's loginType and secret. Unlike bindProcess, it neither
     * changes step nor shows a toast for other errors; they go to onBindProcessResultCall with
     * null data, and the view decides what to do.
     */
    private fun unbindProcess(phoneSignInToken: SignInToken) {
        mView?.showLoading()
        AccountApiManager.unbind(UnbindTypeBean(phoneSignInToken.loginType, phoneSignInToken.secret)).toObservable()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(NetRespObserver(object: OnNetReqResultListener<BindStatusBean> {
                override fun onSuccess(data: BindStatusBean) {
                    mView?.hideLoading()
                    mView?.onBindProcessResultCall(data, null)
                }

                override fun onFailure(httpCode: Int, error: XDGError) {
                    mView?.hideLoading()
                    if (error.code == ERROR_CODE_VERIFY_ERROR) {
                        mView?.showVerificationErrorTips(error.message ?: "验证码错误")
                        return
                    }
                    mView?.onBindProcessResultCall(null, error)
                }
            }))
    }

    // The screen sends the phone as "86 <number>"; the union token carries them apart.
    private fun SignInToken.toPhoneUnionToken() =
        PhoneUnionToken(token = token.substringAfter(' '), areaCode = token.substringBefore(' ', "86"), secret = secret)

    /**
     * Must be called before any request method; otherwise the loading state and results reach no
     * view.
     */
    fun attachView(view: PhoneVerificationContract.PhoneVerificationView) {
        mView = view
    }

    /**
     * Single entry point for checking a code during bind or unbind: true routes to bindProcess and
     * false to unbindProcess, both with the same token.
     */
    override fun checkVerifyCode4BindOrUnbindProcess(
        phoneSignInToken: SignInToken,
        isBind: Boolean
    ) {
        if (isBind) {
            bindProcess(phoneSignInToken)
        } else {
            unbindProcess(phoneSignInToken)
        }
    }

    /**
     * The verify count is incremented before the request, and the logger's event session id is
     * sent along with the token; the outcome is then recorded as codeVerifySuccess or
     * codeVerifyFailed.
     */
    override fun checkVerifyCode4LoginProcess(phoneSignInToken: SignInToken) {
        LoginLogger.getInstance().increaseCodeVerifyCount()
        mView?.showLoading()
        AccountApiManager.unionLogin(phoneSignInToken.toPhoneUnionToken()).toObservable()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(NetRespObserver(object : OnNetReqResultListener<XDAccessToken> {
                override fun onSuccess(data: XDAccessToken) {
                    mView?.hideLoading()
                    LoginLogger.getInstance().codeVerifySuccess()
                    // The token is stored before getUserInfo starts, and the loading indicator is
                    // already hidden, so the user-info request runs with no loading state shown.
                    GlobalUserStore.INSTANCE.saveAccessToken(data)
                    getUserInfo()
                }

                override fun onFailure(httpCode: Int, error: XDGError) {
                    mView?.hideLoading()
                    LoginLogger.getInstance().codeVerifyFailed(error.message ?: "unknown error: ${error.code}")
                    // A wrong code and too-frequent sign-in both stay on the code step as inline
                    // tips; any other code becomes a toast, with 1029 mapped to the resource
                    // string.
                    when (error.code) {
                        ERROR_CODE_VERIFY_ERROR -> {
                            mView?.showVerificationErrorTips(error.message ?: "验证码错误")
                        }

                        ERROR_CODE_FREQUENT_SIGN_IN -> {
                            mView?.showVerificationErrorTips(error.message ?: "登录频繁，请稍后尝试")
                        }

                        else -> {
                            val notifyMessage = if (error.code == 1029) {
                                Res.getStringValue(LifeUtil.getApp(), "tds_network_error_safe_retry")
                            } else {
                                error.message ?: "unknown error: ${error.code}"
                            }
                            mView?.showToast(notifyMessage)
                        }
                    }
                }
            }))
    }

    fun detachView() {
        mView = null
    }

    /**
     * The number is validated locally first; an invalid one shows a tip and returns with no
     * loading, no logging and no request. A null areaCode defaults to "86", so an 11-digit number
     * with no area code is sent as VerificationReqParam(number, "86").
     */
    override fun sendCode4LoginOrBindProcess(phoneNumber: String, areaCode: String?, sig: String?, isBindProcess: Boolean) {
        if (!checkPhoneNumber(phoneNumber)) {
            return
        }
        if (!isBindProcess) {
            LoginLogger.getInstance().increaseCodeSendCount()
        }
        mView?.showLoading()

        val verifyParam = PhoneLoginReqParam(phoneNumber = phoneNumber, areaCode = areaCode ?: "86")
        // The "Risk-Authenticate-Sig" entry is only added when sig is neither null nor empty;
        // otherwise an empty map is sent.
        val sigMap = if (sig.isNullOrEmpty()) {
            emptyMap()
        } else {
            mapOf("Risk-Authenticate-Sig" to sig)
        }
        AccountApiManager.sendVerificationCode(verifyParam, sigMap).toObservable()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(NetRespObserver(object : OnNetReqResultListener<CodeSendResult> {
                override fun onSuccess(data: CodeSendResult) {
                    mView?.hideLoading()
                    if (!isBindProcess) {
                        LoginLogger.getInstance().codeSendSuccess()
                    }
                    mView?.showStepInputVerificationCodeView(data)
                }

                override fun onFailure(httpCode: Int, error: XDGError) {
                    mView?.hideLoading()
                    if (!isBindProcess) {
                        LoginLogger.getInstance().codeSendFailed(error.message?: "unknown error: ${error.code}")
                    }
                    // Risk-account and slide-verify failures move the view to the web risk step
                    // rather than showing text. Here code 1029 shows fixed text instead of the
                    // resource string that the other failure handlers use.
                    when (error.code) {
                        ERROR_CODE_RISK_ACCOUNT, ERROR_CODE_SLIDE_VERIFY_ERROR -> {
                            mView?.showStepWebRiskView()
                        }
                        ERROR_CODE_FREQUENT_REQUEST -> {
                            mView?.showToast(error.message ?: "请求频繁，请稍后尝试")
                        }
                        ERROR_CODE_PHONE_FORMAT_ERROR -> {
                            mView?.showPhoneNumberFormatErrorTips(error.message ?: "手机号格式错误")
                        }
                        1029 -> {
                            mView?.showToast("发送失败")
                        }
                        else -> {
                            mView?.showToast(error.message?: "Unknown error: ${error.code}")
                        }
                    }
                }
            }))
    }

    /**
     * Sends only the sig map to sendVerificationCode4BindProcess, so no local phone check or
     * VerificationReqParam is involved, and LoginLogger is not touched.
     */
    override fun sendCode4UnbindProcess(areaCode: String?, sig: String?) {
        mView?.showLoading()

        val sigMap = if (sig.isNullOrEmpty()) {
            emptyMap()
        } else {
            mapOf("Risk-Authenticate-Sig" to sig)
        }

        AccountApiManager.sendVerificationCode4Unbind(PhoneLoginReqParam(), sigMap).toObservable()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(NetRespObserver(object : OnNetReqResultListener<CodeSendResult> {
                override fun onSuccess(data: CodeSendResult) {
                    mView?.hideLoading()
                    mView?.showStepInputVerificationCodeView(data)
                }

                override fun onFailure(httpCode: Int, error: XDGError) {
                    mView?.hideLoading()
                    when (error.code) {
                        ERROR_CODE_RISK_ACCOUNT, ERROR_CODE_SLIDE_VERIFY_ERROR -> {
                            mView?.showStepWebRiskView()
                        }
                        else -> {
                            // Apart from the risk codes, failures appear as an inline verification
                            // tip, not a toast, with 1029 mapped to the localized resource string.
                            val notifyMessage = if (error.code == 1029) {
                                Res.getStringValue(LifeUtil.getApp(), "tds_network_error_safe_retry")
                            } else {
                                error.message ?: "unknown error: ${error.code}"
                            }
                            mView?.showVerificationErrorTips(notifyMessage)
                        }
                    }
                }
            }))
    }
}
