/*
 * Web payment outcomes; only ContinueWithBilling carries data, the product details to buy through
 * billing.
 */
package com.xd.sdk.payment.global.domain.processor

import com.android.billingclient.api.ProductDetails

sealed class ThirdPartyResult {
    object PaymentSuccess : ThirdPartyResult()
    object UserCanceled : ThirdPartyResult()
    data class ContinueWithBilling(
        val productDetails: ProductDetails
    ) : ThirdPartyResult()
}
