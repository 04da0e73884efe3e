package com.xd.sdk.account.v2.ui.otp

import com.xd.sdk.account.bean.BindStatusBean
import com.xd.sdk.account.bean.CodeSendResult
import com.xd.sdk.common.bean.XDAccessToken
import com.xd.sdk.common.net.NetworkError

/** What the OtpViewModel tells the OTP dialog to show. */
sealed interface OtpViewState {
    data class Loading(val isLoading: Boolean) : OtpViewState

    data class BindProcessResult(val bindStatusBean: BindStatusBean) : OtpViewState

    data class Error(val networkError: NetworkError) : OtpViewState

    /** The email belongs to another account (40021, 40901, 40902). */
    data class EmailConflictError(val networkError: NetworkError) : OtpViewState

    /** The server wants a captcha for this scene first (40024, 40025). */
    data class ShowRiskView(val scene: String) : OtpViewState

    data class UnionLoginSuccess(val accessToken: XDAccessToken) : OtpViewState

    /** A code was sent; another may be sent after resendTime seconds. */
    data class ShowCountDownTimer(val codeSendResult: CodeSendResult) : OtpViewState
}
