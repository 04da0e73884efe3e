package com.xd.sdk.payment.entities

/**
 * The order a payment was made for, as the game asked it; the result of payWithParams.
 */
data class XDGOrderInfo(
    val gameOrderId: String,
    val productId: String,
    val serverId: String,
    val roleId: String,
    val ext: String
)
