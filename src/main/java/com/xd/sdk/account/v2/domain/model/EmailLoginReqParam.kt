/*
 * OtpReqParam for email login; type defaults to "EMAIL" and email to empty.
 */
package com.xd.sdk.account.v2.domain.model

data class EmailLoginReqParam(override val type: String = "EMAIL", val email: String = "") :
    OtpReqParam
