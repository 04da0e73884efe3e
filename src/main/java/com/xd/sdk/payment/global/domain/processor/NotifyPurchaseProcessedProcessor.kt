/*
 * Consumes a Play purchase token through BillingRepository.consumeAsync and logs the start, each
 * failure and the success through PaymentLogger. A concurrent token set stops one token from being
 * consumed twice at once. process adds the token first and removes it on every exit, either
 * directly on an early return or in doFinally once the consume stream ends. Purchases that are not
 * PURCHASED, or are already acknowledged, are logged as failures and never consumed. Retryable
 * billing errors retry after a fixed delay with no attempt limit, and any other error ends the
 * stream.
 */
package com.xd.sdk.payment.global.domain.processor

import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.Purchase
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.payment.analytics.PaymentLogTrace
import com.xd.sdk.payment.analytics.PaymentLogger
import com.xd.sdk.payment.global.data.repository.BillingRepository
import com.xd.sdk.payment.global.internal.PaymentSession
import com.xd.sdk.payment.global.model.BillingException
import io.reactivex.Flowable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

/**
 * NotifyPurchaseProcessedProcessor — 消耗 Play 票据（发货确认）。
 *
 * 含并发 token 去重 + 5s 重试。
 */
class NotifyPurchaseProcessedProcessor(
    private val billingRepository: BillingRepository
) {
    companion object {
        /**
         * Each retryable failure waits this long before consumeAsync is subscribed again.
         */
        private const val RETRY_DELAY_SECONDS = 5L
    }

    /**
     * Backed by ConcurrentHashMap, so add and remove can run from different threads without extra
     * locking.
     */
    private val processingTokens: MutableSet<String> =
        Collections.newSetFromMap(ConcurrentHashMap())

    /**
     * Errors that are not BillingException, and the codes ITEM_NOT_OWNED and DEVELOPER_ERROR, are
     * never retried.
     */
    internal fun isRetryableError(e: Throwable): Boolean =
        e is BillingException && e.responseCode != BillingResponseCode.ITEM_NOT_OWNED && e.responseCode != BillingResponseCode.DEVELOPER_ERROR

    fun process(purchase: Purchase, session: PaymentSession?, trace: PaymentLogTrace) {
        val purchaseToken = purchase.purchaseToken

        // add returns false when the token is already present, so a second call during an ongoing
        // consume returns without logging a start.
        if (!processingTokens.add(purchaseToken)) {
            XDLogger.i("skip notify purchase processed, purchase for productID: ${purchase.products.firstOrNull()} is processing...")
            return
        }

        val productId = purchase.products.firstOrNull() ?: session?.productId ?: "-1"
        val tradeNo = purchase.accountIdentifiers?.obfuscatedProfileId.takeIf { !it.isNullOrEmpty() }
            ?: session?.orderContext?.orderId.orEmpty()

        PaymentLogger.startConsumePurchase(trace, productId, tradeNo, purchase.orderId)

        if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
            val detailMessage = "purchase state is not PURCHASED, value is ${purchase.purchaseState}"
            XDLogger.w("NotifyPurchaseProcessed: $detailMessage")
            PaymentLogger.consumePurchaseFailed(trace, productId, tradeNo, purchase.orderId, detailMessage)
            // The early returns happen before doFinally is attached, so they must remove the token
            // themselves or later calls for it would always be skipped.
            processingTokens.remove(purchaseToken)
            return
        }

        if (purchase.isAcknowledged) {
            XDLogger.w("NotifyPurchaseProcessed: skip notify, purchase is already acknowledged")
            PaymentLogger.consumePurchaseFailed(
                trace, productId, tradeNo, purchase.orderId, "skip notify, purchase is already acknowledged"
            )
            processingTokens.remove(purchaseToken)
            return
        }

        // Each error is logged before the retry decision. A timer emission resubscribes
        // consumeAsync, and Flowable.error passes the error on to onError. A retryable error that
        // keeps recurring therefore retries every 5 seconds indefinitely.
        billingRepository.consumeAsync(purchaseToken)
            .retryWhen { errors ->
                errors.flatMap { error ->
                    PaymentLogger.consumePurchaseFailed(trace, productId, tradeNo, purchase.orderId, error.message)
                    if (isRetryableError(error)) {
                        XDLogger.w("notify purchase processed retry in ${RETRY_DELAY_SECONDS}s: ${error.message}")
                        Flowable.timer(RETRY_DELAY_SECONDS, TimeUnit.SECONDS)
                    } else {
                        Flowable.error(error)
                    }
                }
            }
            .doFinally { processingTokens.remove(purchaseToken) }
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.single())
            .subscribe(object : DisposableSingleObserver<String>() {
                override fun onSuccess(t: String) {
                    XDLogger.i("notify purchase processed success for productId: $productId")
                    if (EnvHelper.isLogDebuggable()) {
                        XDLogger.d("notify purchase processed success, purchaseToken: $purchaseToken")
                    }
                    PaymentLogger.consumePurchaseSuccess(trace, productId, tradeNo, purchase.orderId)
                }

                // A non-retryable error reaches here after already being logged in retryWhen, so
                // consumePurchaseFailed is recorded twice for it.
                override fun onError(e: Throwable) {
                    XDLogger.e("notify purchase processed failed: ${e.message}")
                    PaymentLogger.consumePurchaseFailed(trace, productId, tradeNo, purchase.orderId, e.message)
                }
            })
    }
}
