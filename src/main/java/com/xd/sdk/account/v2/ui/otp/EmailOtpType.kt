package com.xd.sdk.account.v2.ui.otp

/** An OTP dialog for an email address: to log in with it or to bind it. */
sealed class EmailOtpType : OtpType {
    object Login : EmailOtpType()

    object Binding : EmailOtpType()
}
