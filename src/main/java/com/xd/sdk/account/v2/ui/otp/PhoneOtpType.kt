package com.xd.sdk.account.v2.ui.otp

/** An OTP dialog for a phone number: to log in with it or to bind it. */
sealed class PhoneOtpType : OtpType {
    object Login : PhoneOtpType()

    object Binding : PhoneOtpType()
}
