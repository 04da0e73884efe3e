/*
 * Converts Play Billing library objects into the SDK's own entities: each product details object
 * is wrapped through the entity builder, and purchases become pending-purchase records holding
 * their token and first product id.
 */
package com.xd.sdk.payment.global.data.mapper

import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.xd.sdk.payment.entities.GoogleProductDetails
import com.xd.sdk.payment.entities.XDGPendingPurchase

internal object BillingMapper {

    @JvmStatic
    fun toGoogleProductDetails(productDetails: ProductDetails): GoogleProductDetails {
        return GoogleProductDetails.newBuilder(productDetails).build()
    }

    @JvmStatic
    fun toGoogleProductDetailsList(productDetailsList: List<ProductDetails>): List<GoogleProductDetails> {
        return productDetailsList.map { toGoogleProductDetails(it) }
    }

    @JvmStatic
    fun toXDGPendingPurchaseList(purchaseList: List<Purchase>): List<XDGPendingPurchase> {
        // A purchase is dropped when its product list is empty or its first id is an empty string,
        // so every record returned has a non-empty productId.
        return purchaseList
            .filter { it.products.firstOrNull()?.isNotEmpty() ?: false }
            .map { purchase ->
                XDGPendingPurchase(
                    purchaseToken = purchase.purchaseToken,
                    productId = purchase.products.firstOrNull()
                )
            }
    }
}
