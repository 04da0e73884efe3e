package com.xd.sdk.account.v2.ui.otp

/** The OTP dialog's analytics events, which the OtpViewModel logs for login dialogs. */
sealed interface OtpLogEvent {
    object AuthCancel : OtpLogEvent

    object AuthSuccess : OtpLogEvent

    object PageView : OtpLogEvent

    data class ButtonClick(val buttonType: ButtonType) : OtpLogEvent

    data class CaptchaPageView(val scene: String) : OtpLogEvent

    data class CaptchaSuccess(val scene: String) : OtpLogEvent

    enum class ButtonType(val type: String) {
        SEND_CODE("send_code"),
        CONFIRM("confirm"),
        CLOSE("close")
    }
}
