/*
 * Uploads the payment certificate for a billing purchase and, once an upload succeeds, hands the
 * purchase to NotifyPurchaseProcessedProcessor. process claims the purchase token in a shared
 * concurrent set, builds upload params from the purchase and the optional session, and makes one
 * upload whose outcome it returns. On a failed result or an error it also starts a detached retry
 * loop. The token leaves the set only after a successful upload, so repeat calls for that token
 * until then get PROCESSING and make no upload.
 */
package com.xd.sdk.payment.global.domain.processor

import com.android.billingclient.api.Purchase
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.payment.analytics.PaymentLogTrace
import com.xd.sdk.payment.entities.UploadCertificateParams
import com.xd.sdk.payment.global.data.repository.BillingRepository
import com.xd.sdk.payment.global.data.repository.PaymentRepository
import com.xd.sdk.payment.global.internal.PaymentSession
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

/**
 * Uploads payment certificate after a successful purchase, retries on failure,
 * and deduplicates concurrent uploads for the same purchase token.
 */
class PurchaseCertificateProcessor(
    private val paymentRepository: PaymentRepository,
    private val billingRepository: BillingRepository,
    private val notifyPurchaseProcessedProcessor: NotifyPurchaseProcessedProcessor =
        NotifyPurchaseProcessedProcessor(billingRepository)
) {
    // Purchase tokens whose certificate upload is in progress; a concurrent set so add() is an atomic check-and-insert
    private val processingTokens = Collections.newSetFromMap(ConcurrentHashMap<String, Boolean>())

    /**
     * Emits SUCCESS or FAILED from the first upload attempt, or that attempt's error, while any
     * retry runs detached from the returned Single.
     */
    fun process(
        purchase: Purchase,
        session: PaymentSession?,
        trace: PaymentLogTrace
    ): Single<CertificateUploadResult> {
        // add returns false when the token is already claimed, so a second call for the same
        // purchase ends here without touching the repository.
        if (!processingTokens.add(purchase.purchaseToken)) {
            XDLogger.i("skip uploadPayCertificate, purchase for productId: ${purchase.products.firstOrNull()} is processing...")
            return Single.just(CertificateUploadResult.PROCESSING.INSTANCE)
        }

        val params = buildUploadCertificateParams(purchase, session)
        return paymentRepository.uploadPayCertificate(params, trace)
            .map { result ->
                if (result.isSuccess) {
                    // Releases the token and notifies without waiting; the caller gets SUCCESS
                    // right away.
                    notifyPurchaseProcessedInBackground(purchase, session, trace)
                    CertificateUploadResult.SUCCESS.INSTANCE
                } else {
                    // The token stays claimed while the background retry runs.
                    triggerBackgroundRetry(params, purchase, session, trace)
                    CertificateUploadResult.FAILED.INSTANCE
                }
            }
            .onErrorResumeNext { e ->
                XDLogger.e("uploadPayCertificate first attempt error: ${e.message}")
                // The caller still receives the original error even though a retry has been
                // started.
                triggerBackgroundRetry(params, purchase, session, trace)
                Single.error(e)
            }
    }

    /**
     * Runs its own subscription, which the caller cannot observe or dispose. The first retry
     * upload starts 5 seconds after this call. Each later failure waits the 5 second timer and
     * then the 5 second delaySubscription again, so attempts come about 10 seconds apart until one
     * succeeds.
     */
    private fun triggerBackgroundRetry(
        params: UploadCertificateParams,
        purchase: Purchase,
        session: PaymentSession?,
        trace: PaymentLogTrace
    ) {
        paymentRepository.uploadPayCertificate(params, trace)
            .doOnSubscribe { XDLogger.i("retry uploadPayCertificate for productId: ${params.productId}") }
            .delaySubscription(RETRY_DELAY_SECONDS, TimeUnit.SECONDS)
            .flatMap { result ->
                if (result.isSuccess) Single.just(result)
                else Single.error(IllegalStateException("uploadPayCertificate result is not success."))
            }
            .retryWhen { errors ->
                errors.flatMap { throwable ->
                    XDLogger.i("retry uploadPayCertificate due to error: ${throwable.message}")
                    // Each timer emission makes retryWhen resubscribe to the whole upstream chain,
                    // including delaySubscription and the doOnSubscribe log.
                    Flowable.timer(RETRY_DELAY_SECONDS, TimeUnit.SECONDS)
                }
            }
            .map { result ->
                val isSuccess = result.isSuccess
                XDLogger.i("uploadPayCertificate background retry result $isSuccess")
                // The flatMap above turns a non-success result into an error, so only successful
                // results reach this map.
                if (isSuccess) notifyPurchaseProcessedInBackground(purchase, session, trace)
                CertificateUploadResult.SUCCESS.INSTANCE
            }
            .observeOn(Schedulers.io())
            .subscribeWith(object : DisposableSingleObserver<CertificateUploadResult>() {
                override fun onSuccess(t: CertificateUploadResult) {
                    XDLogger.i("uploadPayCertificate background retry complete")
                }

                override fun onError(e: Throwable) {
                    XDLogger.e("uploadPayCertificate background retry failed: ${e.message}")
                }
            })
    }

    private fun notifyPurchaseProcessedInBackground(
        purchase: Purchase,
        session: PaymentSession?,
        trace: PaymentLogTrace,
    ) {
        // Removing the token before notifying lets a later process call for the same purchase
        // upload again.
        processingTokens.remove(purchase.purchaseToken)
        notifyPurchaseProcessedProcessor.process(purchase, session, trace)
    }

    private fun buildUploadCertificateParams(
        purchase: Purchase,
        session: PaymentSession?
    ): UploadCertificateParams {
        val orderContext = session?.orderContext
        return UploadCertificateParams(
            orderContext?.gameOrderId ?: "",
            purchase.products.firstOrNull() ?: session?.productId ?: "",
            purchase.purchaseToken,
            purchase.accountIdentifiers?.obfuscatedProfileId
                ?.takeIf { it.isNotEmpty() } ?: orderContext?.orderId ?: "",
            purchase.orderId ?: "",
            orderContext?.orderType ?: 0,
            orderContext?.serverId ?: "",
            orderContext?.roleId ?: "",
            orderContext?.ext ?: "",
        )
    }

    companion object {
        /**
         * Used both as the delay before the first retry and as the wait after each failed retry.
         */
        private const val RETRY_DELAY_SECONDS = 5L
    }
}
