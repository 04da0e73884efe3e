/*
 * Recovers a purchase the session lost track of by querying in-app purchases and taking the first
 * one whose first product equals the session's productId and whose state is PURCHASED. That
 * purchase goes to PurchaseResultHandler.handleActivePurchase. Results come back through ioToMain.
 * Any other outcome, whether no match, a null session or a query error, ends in
 * notifyPaymentError.
 */
package com.xd.sdk.payment.global.domain.processor

import com.xd.sdk.common.utils.ioToMain
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.payment.analytics.PaymentLogger
import com.xd.sdk.payment.global.data.repository.BillingRepository
import com.xd.sdk.payment.global.internal.PaymentSession
import com.xd.sdk.payment.global.internal.PurchaseResultHandler
import com.android.billingclient.api.Purchase
import io.reactivex.observers.DisposableSingleObserver

/**
 * LostOrderSupplyProcessor — 掉单补单：查询未消耗商品，找到匹配的，重走 handleActivePurchase。
 */
class LostOrderSupplyProcessor(
    private val billingRepository: BillingRepository,
    private val purchaseResultHandler: PurchaseResultHandler
) {

    fun process(session: PaymentSession?) {
        val targetProductId = session?.productId
        PaymentLogger.lostOrderSupplyStart(session?.logTrace)

        billingRepository.queryPurchasesAsync("inapp")
            .ioToMain().subscribe(object : DisposableSingleObserver<List<Purchase>>() {
                override fun onSuccess(purchaseList: List<Purchase>) {
                    // A null or empty productId matches nothing and goes straight to the error
                    // branch. Only products[0] is compared, so a purchase with products [a, b]
                    // matches a session for a but not one for b.
                    val matchedPurchase = if (!targetProductId.isNullOrEmpty()) {
                        purchaseList.firstOrNull { purchase ->
                            purchase.products.isNotEmpty()
                                && purchase.products[0] == targetProductId
                                && purchase.purchaseState == Purchase.PurchaseState.PURCHASED
                        }
                    } else null

                    // A null session already gives no match, so this check only lets session be
                    // passed on as non-null.
                    if (matchedPurchase != null && session != null) {
                        XDLogger.i("lostOrderSupply: found matching purchase, productId=$targetProductId")
                        PaymentLogger.lostOrderSupplyMatched(session.logTrace)
                        purchaseResultHandler.handleActivePurchase(matchedPurchase, session)
                    } else {
                        XDLogger.w("lostOrderSupply: no matching purchase found for productId=$targetProductId")
                        PaymentLogger.lostOrderSupplyNotFound(session?.logTrace)
                        // Session may be null here and is passed through unchanged with code
                        // 63002.
                        purchaseResultHandler.notifyPaymentError(
                            session, 63002, "票据已经使用"
                        )
                    }
                }

                override fun onError(throwable: Throwable) {
                    XDLogger.e("lostOrderSupply queryPurchases error: ${throwable.message}")
                    // A query failure is reported once with code 60001 and the throwable's
                    // message, and nothing is retried.
                    purchaseResultHandler.notifyPaymentError(
                        session, 60001,
                        "提交订单失败：${throwable.message}"
                    )
                }
            })
    }
}
