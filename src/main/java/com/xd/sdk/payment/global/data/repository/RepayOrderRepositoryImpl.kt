/*
 * Builds the list of orders to repay for display. Server records are mapped to items, and the
 * Android product ids among them are looked up through the billing manager. Each item whose
 * product has a price found that way shows the locally formatted store price in place of the
 * server amount. If the billing query fails, the list still arrives with the server prices.
 */
package com.xd.sdk.payment.global.data.repository

import com.xd.intl.common.base.XDGError
import com.xd.sdk.payment.callback.PaymentResultCallback
import com.xd.sdk.payment.data.dto.response.RepayOrderDto
import com.xd.sdk.payment.entities.GoogleProductDetails
import com.xd.sdk.payment.global.BillingPaymentManager
import com.xd.sdk.payment.global.model.RepayOrderItem
import com.xd.sdk.payment.utils.PaymentApiManager
import io.reactivex.Single

class RepayOrderRepositoryImpl : RepayOrderRepository {

    /**
     * Errors from the server query still fail the Single; only the billing price lookup is made
     * optional.
     */
    override fun fetchRefundList(): Single<List<RepayOrderItem>> {
        return PaymentApiManager.queryRepayOrders()
            .flatMap { response ->
                val items = (response.list ?: emptyList()).map { it.toRepayOrderItem() }
                val productIds = collectAndroidProductIds(items)
                if (productIds.isEmpty()) {
                    // Skips the billing call entirely when no Android items exist, and returns the
                    // items with their server prices.
                    Single.just(fillGooglePrices(items, emptyMap()))
                } else {
                    // A billing failure becomes an empty map, so every item keeps its server-side
                    // price instead of the whole list failing.
                    queryGooglePriceMap(productIds).onErrorReturnItem(emptyMap()).map { priceMap ->
                        fillGooglePrices(items, priceMap)
                    }
                }
            }
    }

    private fun collectAndroidProductIds(items: List<RepayOrderItem>): List<String> {
        // Ids are not deduplicated, and an item with a missing id contributes an empty string
        // here.
        return items
            .filter { it.platform == 2/* ANDROID */ }
            .map { it.productId }
    }

    private fun queryGooglePriceMap(productIds: List<String>): Single<Map<String, String>> {
        // Adapts the callback-based billing query to a Single. The disposal checks stop results
        // from being emitted after the subscriber has gone.
        return Single.create { emitter ->
            BillingPaymentManager.queryWithProductIds(productIds, object : PaymentResultCallback<List<GoogleProductDetails>> {
                override fun onSuccess(data: List<GoogleProductDetails>) {
                    if (emitter.isDisposed) return
                    emitter.onSuccess(buildPriceMap(data))
                }

                override fun onError(xdgError: XDGError) {
                    if (emitter.isDisposed) return
                    emitter.onError(xdgError)
                }
            })
        }
    }

    private fun buildPriceMap(details: List<GoogleProductDetails>): Map<String, String> {
        // If two details share a productId, the later one wins in the map.
        return details.associate { it.productId to formatProductPrice(it) }
    }

    private fun formatProductPrice(details: GoogleProductDetails): String {
        // Only the first one-time offer is used; a product without one maps to "0", which still
        // replaces the server price in fillGooglePrices.
        return details.oneTimePurchaseOfferDetailsList.firstOrNull()?.formattedPrice
            ?: "0"
    }

    private fun fillGooglePrices(
        items: List<RepayOrderItem>,
        priceMap: Map<String, String>
    ): List<RepayOrderItem> {
        return items.map { item ->
            val dynamicPrice = priceMap[item.productId]
            // Items missing from the map, or mapped to an empty string, keep their server price.
            if (!dynamicPrice.isNullOrEmpty()) item.copy(price = dynamicPrice) else item
        }
    }

    private fun RepayOrderDto.toRepayOrderItem(): RepayOrderItem {
        // The server price is formatted as currency, a literal dollar sign, then the amount:
        // currency "USD" and refundAmount 4.99 give "USD$4.99", and if both are null the result is
        // "$0.0".
        return RepayOrderItem(
            tradeNo = tradeNo ?: "",
            productId = productId ?: "",
            supplyStatus = supplyStatus,
            platform = platform,
            price = "${currency.orEmpty()}${'$'}${refundAmount ?: 0.0}",
        )
    }
}
