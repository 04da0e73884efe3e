/*
 * Drives the one-time-code flow for the OtpType given to newInstance. initView makes an
 * OtpViewModel for that type, shows or hides the area code field, and turns the send and confirm
 * taps into SendCode, LogIn or Bind actions built from the trimmed fields. The view model's states
 * come back on the main thread to render, which toasts errors that can be retried and passes every
 * final outcome to finish. finish and the back press each hand the listener to a local or null it,
 * so the listener hears at most one result. onDestroyView stops observing and clears the view
 * model.
 */
package com.xd.sdk.account.v2.ui.otp

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.xd.intl.common.utils.ToastUtils
import com.xd.sdk.account.R
import com.xd.sdk.account.v2.domain.model.EmailLoginReqParam
import com.xd.sdk.account.v2.domain.model.EmailUnionToken
import com.xd.sdk.account.v2.domain.model.LoginException
import com.xd.sdk.account.v2.domain.model.PhoneLoginReqParam
import com.xd.sdk.account.v2.domain.model.PhoneUnionToken
import com.xd.sdk.core.ui.BaseDialogFragment
import com.xd.sdk.core.widget.LoadingManager
import com.xd.sdk.core.widget.showLoading
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * The one-time-code dialog: the user types an email address (or a phone number with its area
 * code), asks for a code, types it and confirms. It logs in or binds through OtpViewModel and
 * answers its listener once: the access token or the bind status, a failure, or a cancel.
 */
class OtpLoginDialogFragment : BaseDialogFragment() {

    interface OnOtpResultListener {
        fun onResult(result: Result<*>)
    }

    /**
     * Email login unless newInstance sets another type.
     */
    private var otpType: OtpType = EmailOtpType.Login
    private var resultListener: OnOtpResultListener? = null
    /**
     * Made in initView and cleared in onDestroyView; trackEvent calls before initView do nothing.
     */
    private var viewModel: OtpViewModel? = null
    private var stateDisposable: Disposable? = null
    private var etAreaCode: EditText? = null
    private var etAccount: EditText? = null
    private var etCode: EditText? = null
    private var tvSendCode: TextView? = null

    /**
     * Both PhoneOtpType.Login and PhoneOtpType.Binding count as phone.
     */
    private val isPhone: Boolean get() = otpType is PhoneOtpType

    override fun getLayoutResId(): Int = R.layout.xd_acc_dialog_otp

    override fun initView(view: View) {
        // A new view model is made each time the view is built, for the type kept on this retained
        // instance.
        val model = OtpViewModel(otpType).also { viewModel = it }
        etAreaCode = view.findViewById(R.id.et_area_code)
        etAccount = view.findViewById(R.id.et_account)
        etCode = view.findViewById(R.id.et_code)
        tvSendCode = view.findViewById(R.id.tv_send_code)
        // Only phone types need an area code; for email the field takes no space.
        etAreaCode?.visibility = if (isPhone) View.VISIBLE else View.GONE
        etAccount?.setHint(if (isPhone) R.string.xd_acc_otp_phone_hint else R.string.xd_acc_otp_email_hint)
        view.findViewById<TextView>(R.id.tv_title)?.setText(if (isPhone) R.string.xd_acc_otp_phone_title else R.string.xd_acc_otp_email_title)
        view.findViewById<View>(R.id.iv_close)?.setOnClickListener { cancel() }
        tvSendCode?.setOnClickListener {
            model.trackEvent(OtpLogEvent.ButtonClick(OtpLogEvent.ButtonType.SEND_CODE))
            // No captcha signature is sent (null). For phone the number and area code travel
            // apart; for email only the address.
            val reqParam = if (isPhone) PhoneLoginReqParam(phoneNumber = text(etAccount), areaCode = text(etAreaCode))
            else EmailLoginReqParam(email = text(etAccount))
            model.onAction(OtpAction.SendCode(reqParam, null))
        }
        view.findViewById<View>(R.id.tv_confirm)?.setOnClickListener {
            model.trackEvent(OtpLogEvent.ButtonClick(OtpLogEvent.ButtonType.CONFIRM))
            val token = if (isPhone) PhoneUnionToken(token = text(etAccount), areaCode = text(etAreaCode), secret = text(etCode))
            else EmailUnionToken(token = text(etAccount), secret = text(etCode))
            // Login types log in with the token; both Binding types bind it instead.
            model.onAction(if (otpType == EmailOtpType.Login || otpType == PhoneOtpType.Login) OtpAction.LogIn(token) else OtpAction.Bind(token))
        }
        // render touches views, so states are delivered on the main thread.
        stateDisposable = model.viewStateSubject.observeOn(AndroidSchedulers.mainThread()).subscribe { render(it) }
        model.trackEvent(OtpLogEvent.PageView)
    }

    private fun text(editText: EditText?): String = editText?.text?.toString()?.trim().orEmpty()

    private fun render(state: OtpViewState) {
        when (state) {
            is OtpViewState.Loading -> if (state.isLoading) showLoading(activity) else LoadingManager.dismissLoading()
            is OtpViewState.ShowCountDownTimer -> tvSendCode?.let {
                // Another code may be asked for once the server's resend time has passed.
                it.isEnabled = false
                // resendTime is in seconds; 60 gives a delay of 60 * 1000 = 60000 ms before the
                // button works again.
                it.postDelayed({ it.isEnabled = true }, state.codeSendResult.resendTime * 1000L)
            }
            is OtpViewState.UnionLoginSuccess -> {
                viewModel?.trackEvent(OtpLogEvent.AuthSuccess)
                // The success value is the XDAccessToken from union login.
                finish(Result.success(state.accessToken))
            }
            is OtpViewState.BindProcessResult -> finish(Result.success(state.bindStatusBean))
            // The caller shows the account-conflict dialog.
            is OtpViewState.EmailConflictError -> finish(Result.failure<Any>(state.networkError))
            // No captcha page is in this build: the request ends with the reason.
            is OtpViewState.ShowRiskView -> {
                viewModel?.trackEvent(OtpLogEvent.CaptchaPageView(state.scene))
                // The failure message names the scene the server asked a captcha for.
                finish(Result.failure<Any>(LoginException.ThirdPartyAuthException("captcha required: ${state.scene}")))
            }
            // A wrong code or address: the user may correct it and try again.
            is OtpViewState.Error -> ToastUtils.showShort(activity, state.networkError.errorMsg)
        }
    }

    private fun cancel() {
        viewModel?.trackEvent(OtpLogEvent.AuthCancel)
        // Reached from the close button; the listener gets a CancelException.
        finish(Result.failure<Any>(LoginException.CancelException()))
    }

    private fun finish(result: Result<*>) {
        // The listener is taken and cleared before it is called, so a later state or a second tap
        // reaches nobody.
        val listener = resultListener
        resultListener = null
        listener?.onResult(result)
        // Allowing state loss keeps the dismissal from throwing after the activity saved its
        // state.
        dismissAllowingStateLoss()
    }

    override fun onDialogBackPressed() {
        viewModel?.trackEvent(OtpLogEvent.AuthCancel)
        // Reports the cancel directly, then clears the listener so a later finish cannot report
        // again.
        resultListener?.onResult(Result.failure<Any>(LoginException.CancelException()))
        resultListener = null
        super.onDialogBackPressed()
    }

    override fun onDestroyView() {
        // Observing stops before the view model is cleared, so no state reaches render after the
        // views are gone.
        stateDisposable?.dispose()
        viewModel?.clear()
        super.onDestroyView()
    }

    companion object {
        @JvmStatic
        fun newInstance(otpType: OtpType, listener: OnOtpResultListener): OtpLoginDialogFragment =
            OtpLoginDialogFragment().apply {
                this.otpType = otpType
                this.resultListener = listener
                // Kept across the activity's recreation, so the type and the listener stay.
                retainInstance = true
            }
    }
}
