package com.xd.sdk.payment.entities

/**
 * A product as the game sees it; price is display text.
 */
data class XDGProductInfo(
    val productId: String,
    val price: String,
    val name: String,
    val description: String
)
