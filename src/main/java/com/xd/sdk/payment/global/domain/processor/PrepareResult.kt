package com.xd.sdk.payment.global.domain.processor

import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.xd.sdk.payment.global.model.ProductPriceInfo

/**
 * 准备结果密封类。
 */
sealed class PrepareResult {
    /** 需要拉起 Google Play billing flow */
    data class LaunchBillingFlow(
        val productDetails: ProductDetails,
        val priceInfo: ProductPriceInfo
    ) : PrepareResult()

    /** 发现有效促销 Token */
    data class PromotionFound(
        val purchase: Purchase,
        val productDetails: ProductDetails,
        val priceInfo: ProductPriceInfo
    ) : PrepareResult()

    /** 第三方支付 */
    data class ThirdPartyPayment(
        val url: String,
        val productDetails: ProductDetails
    ) : PrepareResult()
}
