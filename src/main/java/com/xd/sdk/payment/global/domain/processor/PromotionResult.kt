package com.xd.sdk.payment.global.domain.processor

/**
 * The user's answer to a promotion purchase found for the product.
 */
sealed class PromotionResult {
    object Confirmed : PromotionResult()
    object UserCanceled : PromotionResult()
    data class Error(val message: String?) : PromotionResult()
}
