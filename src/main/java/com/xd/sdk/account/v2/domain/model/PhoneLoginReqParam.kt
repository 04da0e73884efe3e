/*
 * OtpReqParam for SMS login; phone number and area code both default to empty.
 */
package com.xd.sdk.account.v2.domain.model

data class PhoneLoginReqParam(
    override val type: String = "SMS",
    val phoneNumber: String = "",
    val areaCode: String = ""
) : OtpReqParam
