package com.xd.sdk.payment.entities

/**
 * Body of an order creation; price is the amount as text, priceMicros the same amount in millionths.
 */
data class CheckPayParams(
    val roleId: String?,
    val serverId: String?,
    val channelType: Int,
    val currency: String?,
    val orderType: Int,
    val gameOrderId: String?,
    val payMode: Int,
    val productId: String?,
    val ext: String?,
    val userId: String?,
    val orderId: String?,
    val eventSessionId: String?,
    val price: String?,
    val priceMicros: String?
)
