package com.xd.sdk.account.v2.ui.otp;

/**
 * What an OTP dialog is for: EmailOtpType or PhoneOtpType, each for login or binding.
 */
public interface OtpType {
}
