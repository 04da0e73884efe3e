package com.xd.sdk.account.v2.ui.otp

import com.xd.sdk.account.bean.UnbindTypeBean
import com.xd.sdk.account.v2.domain.model.OtpReqParam
import com.xd.sdk.account.v2.domain.model.UnionToken

/** What the OTP dialog asks its OtpViewModel to do; sig is the captcha signature, if any. */
sealed interface OtpAction {
    data class Bind(val unionToken: UnionToken) : OtpAction

    data class LogIn(val unionToken: UnionToken) : OtpAction

    data class SendCode(val otpReqParam: OtpReqParam, val sig: String?) : OtpAction

    data class SendCode4Unbind(val otpReqParam: OtpReqParam, val sig: String?) : OtpAction

    data class Unbind(val unbindTypeBean: UnbindTypeBean) : OtpAction
}
