package com.xd.sdk.payment.data.dto.response

/**
 * One order of the repay list; platform 2 is an Android store order.
 */
data class RepayOrderDto(
    val tradeNo: String?,
    val productId: String?,
    val supplyStatus: Int,
    val platform: Int,
    val currency: String?,
    val refundAmount: Double?
)
