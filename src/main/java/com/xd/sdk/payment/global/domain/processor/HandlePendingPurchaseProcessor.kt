/*
 * Scans Google Play's in-app purchases for ones that are paid but not yet acknowledged, and hands
 * each one to PurchaseResultHandler.handleBackgroundPurchase. An AtomicBoolean lets only one scan
 * run at a time. It is cleared after all purchases are dispatched or when the query fails. Each
 * scan logs start and end or failure under one parent trace, while every dispatched purchase gets
 * its own trace.
 */
package com.xd.sdk.payment.global.domain.processor

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.xd.sdk.common.utils.ioToMain
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.payment.analytics.PaymentLogTrace
import com.xd.sdk.payment.analytics.PaymentLogger
import com.xd.sdk.payment.global.data.repository.BillingRepository
import com.xd.sdk.payment.global.internal.PurchaseResultHandler

import io.reactivex.observers.DisposableSingleObserver

import java.util.concurrent.atomic.AtomicBoolean

/**
 * 待处理购买回查处理器。
 *
 * 查询 Google Play 中已支付但尚未确认的 Purchase，
 * 并交给 [PurchaseResultHandler.handleBackgroundPurchase] 做后续处理。
 */
class HandlePendingPurchaseProcessor(
    private val billingRepository: BillingRepository,
    private val purchaseResultHandler: PurchaseResultHandler
) {

    /**
     * True from a successful compareAndSet in process until the subscriber's onSuccess or onError
     * resets it.
     */
    private val processing = AtomicBoolean(false)

    // 处理尚未确认的购买；同一时间只允许一次回查
    fun process() {
        // Calls made while a scan is in flight return at once and are not queued.
        if (!processing.compareAndSet(false, true)) {
            XDLogger.i("handlePendingPurchases is running, skip duplicate process call")
            return
        }
        // 本次回查的开始、结束与失败使用同一个父 trace 记录
        val trace = PaymentLogTrace.googlePending("")
        PaymentLogger.pendingPurchaseStart(trace)
        // 查询 inapp 购买，并筛选出已支付但尚未确认的购买
        val queryPurchases = billingRepository.queryPurchasesAsync(BillingClient.ProductType.INAPP).map { purchases ->
            val pendingPurchases = mutableListOf<Purchase>()

            purchases.forEach { purchase ->
                XDLogger.i(
                    "handlePendingPurchases: pending purchase(s): state=${purchase.purchaseState}, " +
                            "isAcknowledged=${purchase.isAcknowledged}, orderId=${purchase.orderId}, " +
                            "profileId=${purchase.accountIdentifiers?.obfuscatedProfileId}"
                )

                // 筛选条件：
                // 1. 处于 PURCHASED 状态
                // 2. 尚未确认订单
                // 3. 带有 orderId 且带业务透传 ID
                val isPurchased = purchase.purchaseState == Purchase.PurchaseState.PURCHASED
                val notAcknowledged = !purchase.isAcknowledged
                // Example: a PURCHASED, unacknowledged purchase that has an orderId but no profile
                // id set at launch is dropped, because all three checks must hold for it to be
                // dispatched.
                val hasLocalVoucher = !(purchase.orderId.isNullOrEmpty()) &&
                        !(purchase.accountIdentifiers?.obfuscatedProfileId.isNullOrEmpty())

                if (isPurchased && notAcknowledged && hasLocalVoucher) {
                    pendingPurchases.add(purchase)
                }
            }

            pendingPurchases
        }.ioToMain()

        queryPurchases.subscribe(object : DisposableSingleObserver<List<Purchase>>() {
            override fun onSuccess(pendingPurchases: List<Purchase>) {
                XDLogger.i("handlePendingPurchases: found ${pendingPurchases.size} pending purchase(s)")
                // Purchases are dispatched in query order; with three matches the process log
                // receives indices 0, 1 and 2 with a total of 3.
                pendingPurchases.forEachIndexed { index, purchase ->
                    val productId = purchase.products.firstOrNull().orEmpty()
                    // The per-purchase trace is keyed by the first product id, or by an empty
                    // string when the purchase lists none.
                    val purchaseTrace = PaymentLogTrace.googlePending(productId)
                    PaymentLogger.pendingPurchaseProcess(
                        purchaseTrace,
                        productId,
                        index,
                        pendingPurchases.size
                    )
                    purchaseResultHandler.handleBackgroundPurchase(purchase, purchaseTrace)
                }
                PaymentLogger.pendingPurchaseEnd(trace)
                // The flag is cleared only after every handler call has returned, so a new scan
                // cannot overlap the dispatching.
                processing.set(false)
            }

            override fun onError(e: Throwable) {
                // On query failure nothing is dispatched; the failure is logged on the parent
                // trace and the flag is cleared so a later call can retry.
                PaymentLogger.pendingPurchaseFailed(trace, e.message)
                processing.set(false)
                XDLogger.e("handlePendingPurchases error: ${e.message}")
            }
        })
    }
}
