package com.xd.sdk.payment.entities

/**
 * A paid purchase not yet delivered (e.g. a redeemed promotion code); its token is passed back to
 * handlePendingPurchase.
 */
data class XDGPendingPurchase(
    val purchaseToken: String,
    val productId: String?
)
