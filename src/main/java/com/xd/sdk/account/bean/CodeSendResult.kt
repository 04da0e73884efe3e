/*
 * Outcome of sending a code: a nullable status text and a resend time.
 */
package com.xd.sdk.account.bean

data class CodeSendResult(
    val sendStatus: String?,
    val resendTime: Int,
)
