package com.xd.sdk.common.entities

/** One payment channel offered by the server config ("androidPaymentMethodConfig"). */
data class PaymentMethodConfig(
    val channelType: Int = 0,
    val isRecommend: Boolean = false,
)
