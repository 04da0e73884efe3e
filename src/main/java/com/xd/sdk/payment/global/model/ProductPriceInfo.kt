package com.xd.sdk.payment.global.model

/**
 * Product price information.
 *
 * @property price The decimal price value (e.g., 0.99)
 * @property currency Currency code (e.g., "USD", "EUR")
 */
data class ProductPriceInfo(
    val price: Double,
    val currency: String
)
