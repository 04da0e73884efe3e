package com.xd.sdk.payment.entities

/**
 * Server answer to a purchase certificate upload.
 */
data class SubmitOrderResult(
    val isSuccess: Boolean
)
