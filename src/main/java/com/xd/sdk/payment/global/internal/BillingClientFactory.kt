/*
 * Lazily builds a single Google Play BillingClient and exposes it as a Flowable that emits the
 * client once it is connected. Each subscription checks readiness first and connects only when
 * needed. The default transformer turns a completed stream, which happens on disconnect, into a
 * fresh connection attempt and shares the latest client among subscribers.
 */
package com.xd.sdk.payment.global.internal

import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.PurchasesUpdatedListener
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.payment.global.model.BillingException
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableTransformer
import org.reactivestreams.Publisher

class BillingClientFactory @JvmOverloads constructor(
    private val context: Context,
    private val purchasesUpdatedListener: PurchasesUpdatedListener,
    private val transformer: FlowableTransformer<BillingClient, BillingClient> = RepeatConnectionTransformer()
) {
    private var billingClient: BillingClient? = null

    /**
     * Reuses the cached client, so only the first call builds one. That client supports pending
     * one-time purchases and reconnects automatically.
     */
    private fun getOrCreateClient(): BillingClient {
        return billingClient ?: BillingClient.newBuilder(context)
            .enablePendingPurchases(
                PendingPurchasesParams.newBuilder()
                    .enableOneTimeProducts()
                    .build()
            )
            .enableAutoServiceReconnection()
            .setListener(purchasesUpdatedListener)
            .build().also { billingClient = it }
    }

    fun createBillingFlowable(): Flowable<BillingClient> {
        return Flowable.create({ emitter ->
            val billingClient = getOrCreateClient()

            // An already connected client is emitted right away without completing, so no second
            // connection is started.
            if (billingClient.isReady) {
                XDLogger.i("BillingClientFactory: client is ready")
                emitter.onNext(billingClient)
                return@create
            }

            XDLogger.i("BillingClient start connection")
            billingClient.startConnection(object : BillingClientStateListener {
                override fun onBillingServiceDisconnected() {
                    XDLogger.i("BillingClient onBillingServiceDisconnected() called.")
                    // Completing here, rather than erroring, lets the default transformer's
                    // repeat() resubscribe and start a new connection.
                    if (!emitter.isCancelled) {
                        emitter.onComplete()
                    }
                }

                override fun onBillingSetupFinished(result: BillingResult) {
                    // If every subscriber left before setup finished, the just-opened connection
                    // is ended rather than left open.
                    if (emitter.isCancelled) {
                        if (billingClient.isReady) {
                            XDLogger.i("BillingClientFactory: no observers, end connection")
                            billingClient.endConnection()
                        }
                        return
                    }

                    if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                        XDLogger.i("BillingClient onBillingSetupFinished connect success")
                        emitter.onNext(billingClient)
                    } else {
                        XDLogger.e("BillingClient onBillingSetupFinished connect failed, responseCode: ${result.responseCode}, debugMessage: ${result.debugMessage}")
                        // An error ends the stream, and repeat() does not resubscribe after
                        // errors.
                        emitter.onError(BillingException.from(result))
                    }
                }
            })
        }, BackpressureStrategy.LATEST)
        .compose(transformer)
    }

    /**
     * share() keeps one upstream connection for all subscribers, repeat() restarts it after
     * completion, replay() gives earlier clients to late subscribers, and refCount() disposes
     * upstream once none remain.
     */
    private class RepeatConnectionTransformer<T> : FlowableTransformer<T, T> {
        override fun apply(upstream: Flowable<T>): Publisher<T> =
            upstream.share().repeat().replay().refCount()
    }
}
