/*
 * Fetches purchases of one product type, keeps only those in the purchased state whose order id is
 * null or empty, and converts them to pending-purchase entities for the caller. Work runs through
 * ioToMain before the callback fires, and an error in the query or the mapping reaches onError.
 */
package com.xd.sdk.payment.global.domain.processor

import com.android.billingclient.api.Purchase
import com.xd.intl.common.base.XDGError
import com.xd.sdk.common.utils.ioToMain
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.payment.callback.PaymentResultCallback
import com.xd.sdk.payment.entities.XDGPendingPurchase
import com.xd.sdk.payment.global.data.mapper.BillingMapper
import com.xd.sdk.payment.global.data.repository.BillingRepository
import io.reactivex.observers.DisposableSingleObserver

class QueryPromotionPurchasesProcessor(
    private val billingRepository: BillingRepository
) {

    fun process(productType: String, callback: PaymentResultCallback<in List<XDGPendingPurchase>>) {
        // A query that finds nothing stays empty after filtering and goes to onSuccess as an empty
        // list, not as an error.
        billingRepository.queryPurchasesAsync(productType)
            // Purchased items that have no order id yet
            .map { it.filter { p -> p.purchaseState == Purchase.PurchaseState.PURCHASED && p.orderId.isNullOrEmpty() } }
            .map { BillingMapper.toXDGPendingPurchaseList(it) }
            .ioToMain()
            .subscribe(object : DisposableSingleObserver<List<XDGPendingPurchase>>() {
                override fun onSuccess(t: List<XDGPendingPurchase>) {
                    callback.onSuccess(t)
                }

                override fun onError(e: Throwable) {
                    // Falls back to fixed text when the throwable has no message, and the same
                    // text is both logged and sent with code 60001.
                    val message = "获取促销购买列表失败: ${e.message ?: "unknown error"}"
                    XDLogger.e("queryPromotionPurchases error: $message")
                    callback.onError(
                        XDGError(
                            60001,
                            message
                        )
                    )
                }
            })
    }
}
