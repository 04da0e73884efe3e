/*
 * Copies a Play Billing ProductDetails into plain Kotlin data through a Builder. newBuilder reads
 * every field when the Builder is constructed, and build only assembles that snapshot. One-time
 * offers are converted one by one into the nested offer class, and a missing list becomes empty.
 * toString returns the library object's own text, captured when the Builder was made.
 */
package com.xd.sdk.payment.entities

import com.android.billingclient.api.ProductDetails

data class GoogleProductDetails(
    val originString: String,
    val description: String,
    val name: String,
    val productId: String,
    val productType: String,
    val title: String,
    val oneTimePurchaseOfferDetailsList: List<GoogleOneTimePurchaseOfferDetails>
) {

    companion object {
        @JvmStatic
        fun newBuilder(productDetails: ProductDetails) = Builder(productDetails)
    }

    class Builder(productDetails: ProductDetails) {

        /**
         * Captured once here, so the built object's toString repeats the source object's text.
         */
        private val originString: String = productDetails.toString()
        private val description: String = productDetails.description
        private val name: String = productDetails.name
        private val productId: String = productDetails.productId
        private val productType: String = productDetails.productType
        private val title: String = productDetails.title
        private val oneTimePurchaseOfferDetailsList: List<GoogleOneTimePurchaseOfferDetails> =
            productDetails.oneTimePurchaseOfferDetailsList?.map {
                return@map GoogleOneTimePurchaseOfferDetails(it)
            } ?: emptyList()

        fun build(): GoogleProductDetails {
            return GoogleProductDetails(
                originString = originString,
                description = description,
                name = name,
                productId = productId,
                productType = productType,
                title = title,
                oneTimePurchaseOfferDetailsList = oneTimePurchaseOfferDetailsList
            )
        }
    }

    /**
     * Returns the first one-time offer. It throws NoSuchElementException when the list is empty,
     * for example for a product with no one-time offers.
     */
    val googleOneTimePurchaseOfferDetails: GoogleOneTimePurchaseOfferDetails
        get() = oneTimePurchaseOfferDetailsList.first()

    override fun toString(): String {
        return originString
    }

    data class GoogleOneTimePurchaseOfferDetails(
        val formattedPrice: String,
        val priceAmountMicros: Long,
        val priceCurrencyCode: String,
        val offerToken: String,
        val offerId: String?,
        val purchaseOptionId: String?,
        val fullPriceMicros: Long?,
        val offerTags: List<String>?
    ) {

        /**
         * A null offer token becomes an empty string. A full price of zero or less becomes null,
         * so 0 micros reads the same as no full price.
         */
        constructor(oneTimePurchaseOfferDetails: ProductDetails.OneTimePurchaseOfferDetails) : this(
            formattedPrice = oneTimePurchaseOfferDetails.formattedPrice,
            priceAmountMicros = oneTimePurchaseOfferDetails.priceAmountMicros,
            priceCurrencyCode = oneTimePurchaseOfferDetails.priceCurrencyCode,
            offerToken = oneTimePurchaseOfferDetails.offerToken ?: "",
            offerId = oneTimePurchaseOfferDetails.offerId,
            purchaseOptionId = oneTimePurchaseOfferDetails.purchaseOptionId,
            fullPriceMicros = oneTimePurchaseOfferDetails.fullPriceMicros?.takeIf { it > 0 },
            offerTags = oneTimePurchaseOfferDetails.offerTags
        )
    }
}
