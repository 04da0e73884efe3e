/*
 * One repay order; price defaults to an empty string when omitted.
 */
package com.xd.sdk.payment.global.model

data class RepayOrderItem(
        val tradeNo: String,
        val productId: String,
        val supplyStatus: Int,
        val platform: Int,
        val price: String = "",
)
