/*
 * Wraps the Play Billing client in RxJava streams so callers can query products, purchases and
 * billing config, launch purchases, and consume or acknowledge tokens. Every operation takes a
 * client from connectionFlowable, runs one asynchronous Billing call inside Single.create, and
 * ends with firstOrError, so only the first emitted client is used. Purchase outcomes do not come
 * back through launchBillingFlow. The client reports them to onPurchasesUpdated, which pushes them
 * into purchaseUpdateSubject for observerPurchaseUpdated subscribers. Empty inputs are rejected
 * with XDGError 60001 before any connection is made, while Billing failures become a
 * BillingException.
 */
package com.xd.sdk.payment.global.data.repository

import android.app.Activity
import android.content.Context

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingConfig
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.GetBillingConfigParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryProductDetailsResult
import com.android.billingclient.api.QueryPurchasesParams
import com.xd.intl.common.base.XDGError
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.core.utils.LifeUtil
import com.xd.sdk.payment.global.internal.BillingClientFactory
import com.xd.sdk.payment.global.model.BillingException
import com.xd.sdk.payment.global.model.PurchaseUpdateResult

import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.PublishSubject

/**
 * Acts both as the repository and as the PurchasesUpdatedListener handed to the client factory, so
 * this same instance receives the purchase callbacks for the clients it creates. Only the
 * application context of the given context is passed on.
 */
internal class BillingRepositoryImpl(context: Context = LifeUtil.getApp()) : BillingRepository,
    PurchasesUpdatedListener {

    /**
     * A PublishSubject keeps no history: a result reaches only the subscribers present when
     * onPurchasesUpdated emits it. Observers must subscribe before launching a purchase flow, or
     * they miss its outcome.
     */
    private val purchaseUpdateSubject: PublishSubject<PurchaseUpdateResult> = PublishSubject.create()

    // Billing client stream, created after switching to the main thread
    private val connectionFlowable: Flowable<BillingClient> = Completable.complete()
        .observeOn(AndroidSchedulers.mainThread())
        .andThen(
            BillingClientFactory(context.applicationContext, this).createBillingFlowable()
        )

    /**
     * Every call hands back the same stream instance, so whether a client is reused across
     * operations depends on what the factory flowable does on each subscription.
     */
    override fun connect(): Flowable<BillingClient> {
        return connectionFlowable
    }

    /**
     * Called by the Billing client when a purchase flow ends. It maps the result code to
     * PurchaseUpdateResult values. Every branch emits something, so each update yields at least
     * one emission.
     */
    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: MutableList<Purchase>?
    ) {
        // 支付流程回调
        XDLogger.i("----- onPurchaseUpdated call ------")
        when (val responseCode = billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> { // 支付成功
                XDLogger.i("------ purchase success ------")
                // An OK code with no purchases is still reported as Failed, carrying code OK and a
                // fixed message, so subscribers must not assume that Failed always means a non-OK
                // code.
                if (purchases.isNullOrEmpty()) {
                    XDLogger.e("purchase success but purchase list is empty")
                    purchaseUpdateSubject.onNext(
                        PurchaseUpdateResult.Failed(
                            responseCode,
                            "purchase list is empty"
                        )
                    )
                } else {
                    // One Success is emitted per purchase: an update carrying three purchases
                    // yields three separate emissions, all with code OK.
                    for (purchase in purchases) {
                        XDLogger.i("purchase success: [$purchase]")
                        purchaseUpdateSubject.onNext(PurchaseUpdateResult.Success(
                            responseCode,
                            purchase
                        ))
                    }
                }
            }
            // Cancellation gets its own result type with no message, letting subscribers tell it
            // apart from real failures.
            BillingClient.BillingResponseCode.USER_CANCELED -> { // 用户取消了支付
                XDLogger.i("------ purchase user canceled ------")
                purchaseUpdateSubject.onNext(
                    PurchaseUpdateResult.Canceled(
                        responseCode
                    )
                )
            }

            else -> { // 处理其他错误码
                // Every other code becomes Failed with the client's debug message, so the code,
                // not the message, is the value to branch on.
                XDLogger.i("------ handle other error codes: ${billingResult.debugMessage}, code:${billingResult.responseCode} ------")
                val debugMessage = billingResult.debugMessage
                purchaseUpdateSubject.onNext(
                    PurchaseUpdateResult.Failed(
                        responseCode,
                        debugMessage
                    )
                )
            }
        }
    }

    /**
     * hide() exposes the subject as a plain Observable, so callers cannot cast it back and push
     * their own results into it.
     */
    override fun observerPurchaseUpdated(): Observable<PurchaseUpdateResult> {
        return purchaseUpdateSubject.hide()
    }

    override fun queryProductDetailsAsync(
        productIds: List<String>,
        productType: String
    ): Single<QueryProductDetailsResult> {
        // Checked before connecting, so an empty list fails at once without touching the client.
        return if (productIds.isEmpty()) {
            Single.error(XDGError(60001, "queryProductDetailsAsync: productIds is empty"))
        } else {
            // flatMapSingle runs the query for the emitted client, and firstOrError keeps the
            // first result and then cancels the connection subscription. If the connection stream
            // completes without emitting a client, the Single fails with NoSuchElementException.
            connect().flatMapSingle { billingClient ->
                Single.create { emitter: SingleEmitter<QueryProductDetailsResult> ->
                    val products = ArrayList<QueryProductDetailsParams.Product>(productIds.size)
                    // Every product shares the single productType, so mixing types needs separate
                    // calls. For ids ["a","b"], the list holds two entries of that one type.
                    for (productId in productIds) {
                        val product = QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(productId)
                            .setProductType(productType)
                            .build()
                        products.add(product)
                    }

                    val queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                        .setProductList(products)
                        .build()
                    // The callback arrives asynchronously and may land after the subscriber has
                    // gone. The isDisposed check then skips emitting, because an error sent to a
                    // disposed emitter would be routed to the RxJava global error handler.
                    billingClient.queryProductDetailsAsync(queryProductDetailsParams) { billingResult, productDetailsResult ->
                        if (emitter.isDisposed) {
                            XDLogger.w("queryProductDetailsAsync task has disposed")
                            return@queryProductDetailsAsync
                        }
                        // Only code OK counts as success. The result carries both fetched details
                        // and an unfetched list, so a success can still hold fewer products than
                        // were requested.
                        if (isSuccessResult(billingResult)) {
                            XDLogger.i("queryProductDetailsAsync success: fetchedSize=${productDetailsResult.productDetailsList.size}, unfetchedSize=${productDetailsResult.unfetchedProductList.size}")
                            emitter.onSuccess(productDetailsResult)
                        } else {
                            XDLogger.e("queryProductDetailsAsync failed: code=${billingResult.responseCode}, debugMsg=${billingResult.debugMessage}")
                            emitter.onError(BillingException.from(billingResult))
                        }
                    }
                }
            }.firstOrError()
        }
    }

    /**
     * The returned BillingResult only tells whether the purchase screen was launched. The
     * purchase's outcome arrives later through onPurchasesUpdated and observerPurchaseUpdated.
     */
    override fun launchBillingFlow(
        activity: Activity,
        params: BillingFlowParams
    ): Single<BillingResult> {
        // launchBillingFlow returns its result directly, so it is wrapped in Flowable.just rather
        // than Single.create. Any code, including an error code, is emitted as a normal value and
        // not as a stream error.
        return connect().flatMap { billingClient ->
            val billingResult: BillingResult =
                billingClient.launchBillingFlow(activity, params)
            XDLogger.i(
                "billingResult: respCode = ${billingResult.responseCode}, " +
                        "debugMsg = ${billingResult.debugMessage}"
            )
            Flowable.just(billingResult)
        }.firstOrError()
    }

    /**
     * An empty productType is rejected with the same 60001 code used by the other input checks,
     * before any connection.
     */
    override fun queryPurchasesAsync(productType: String): Single<List<Purchase>> {
        return if (productType.isEmpty()) {
            Single.error(XDGError(60001, "queryPurchasesAsync: productType is empty"))
        } else {
            connect().flatMapSingle { billingClient ->
                Single.create { singleEmitter: SingleEmitter<List<Purchase>> ->
                    val params = QueryPurchasesParams
                        .newBuilder()
                        .setProductType(productType)
                        .build()
                    // On success, the whole list the client returns for that product type is
                    // emitted, and it may be empty.
                    billingClient.queryPurchasesAsync(params
                    ) { billingResult, purchaseList ->
                        if (singleEmitter.isDisposed) {
                            XDLogger.w("queryPurchasesAsync task has disposed")
                            return@queryPurchasesAsync
                        }
                        if (isSuccessResult(billingResult)) {
                            XDLogger.i("queryPurchasesAsync success: size=${purchaseList.size}")
                            singleEmitter.onSuccess(purchaseList)
                        } else {
                            XDLogger.e("queryPurchasesAsync failed: code=${billingResult.responseCode}, debugMsg=${billingResult.debugMessage}")
                            singleEmitter.onError(BillingException.from(billingResult))
                        }
                    }
                }
            }.firstOrError()
        }
    }

    /**
     * Needs no input, so unlike the other calls it has no up-front validation and always goes
     * through the client.
     */
    override fun getBillingConfigAsync(): Single<BillingConfig> {
        return connect().flatMapSingle { billingClient ->
            Single.create { singleEmitter: SingleEmitter<BillingConfig> ->
                billingClient.getBillingConfigAsync(
                    GetBillingConfigParams.newBuilder().build()
                ) { billingResult, billingConfig ->
                    if (singleEmitter.isDisposed) {
                        XDLogger.w("getBillingConfigAsync task has disposed")
                        return@getBillingConfigAsync
                    }
                    if (isSuccessResult(billingResult)) {
                        XDLogger.i("getBillingConfigAsync success")
                        if (EnvHelper.isLogDebuggable()) {
                            XDLogger.d("getBillingConfigAsync countryCode: ${billingConfig?.countryCode}")
                        }
                        // A null config that comes with code OK is still a failure. The
                        // BillingException is then built from that OK result.
                        if (billingConfig != null) {
                            singleEmitter.onSuccess(billingConfig)
                        } else {
                            XDLogger.e("getBillingConfigAsync failed: code=${billingResult.responseCode}, debugMsg=${billingResult.debugMessage}")
                            singleEmitter.onError(BillingException.from(billingResult))
                        }
                    } else {
                        XDLogger.e("getBillingConfigAsync failed: code=${billingResult.responseCode}, debugMsg=${billingResult.debugMessage}")
                        singleEmitter.onError(BillingException.from(billingResult))
                    }
                }
            }
        }.firstOrError()
    }

    /**
     * Emits the token that the consume callback passes back. An empty token fails with 60001
     * without connecting.
     */
    override fun consumeAsync(purchaseToken: String): Single<String> {
        return if (purchaseToken.isEmpty()) {
            Single.error(XDGError(60001, "consumeAsync: purchaseToken is empty"))
        } else {
            connect().flatMapSingle { billingClient ->
                Single.create { singleEmitter: SingleEmitter<String> ->
                    billingClient.consumeAsync(
                        ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build()
                    ) { billingResult, token ->
                        if (singleEmitter.isDisposed) {
                            XDLogger.w("consumeAsync task has disposed")
                            return@consumeAsync
                        }
                        if (isSuccessResult(billingResult)) {
                            XDLogger.i("consumeAsync success")
                            if (EnvHelper.isLogDebuggable()) {
                                XDLogger.d("consumeAsync token: $token")
                            }
                            // The emitted token comes from the callback, not from the argument. It
                            // is logged in full only when log debugging is enabled.
                            singleEmitter.onSuccess(token)
                        } else {
                            XDLogger.e("consumeAsync failed: code=${billingResult.responseCode}, debugMsg=${billingResult.debugMessage}")
                            singleEmitter.onError(BillingException.from(billingResult))
                        }
                    }
                }
            }.firstOrError()
        }
    }

    /**
     * Follows the same shape as consumeAsync, except that the acknowledge callback carries only a
     * BillingResult and no token.
     */
    override fun acknowledgePurchase(purchaseToken: String): Single<String> {
        return if (purchaseToken.isEmpty()) {
            Single.error(
                XDGError(
                    60001,
                    "acknowledgePurchase: purchaseToken is empty"
                )
            )
        } else {
            connect().flatMapSingle { billingClient ->
                Single.create { singleEmitter: SingleEmitter<String> ->
                    billingClient.acknowledgePurchase(
                        AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchaseToken)
                            .build()
                    ) { billingResult ->
                        if (singleEmitter.isDisposed) {
                            XDLogger.w("acknowledgePurchase task has disposed")
                            return@acknowledgePurchase
                        }
                        if (isSuccessResult(billingResult)) {
                            XDLogger.i("acknowledgePurchase success")
                            // Because the callback has no token, the method echoes back the
                            // caller's own purchaseToken as its success value.
                            singleEmitter.onSuccess(purchaseToken)
                        } else {
                            XDLogger.e("acknowledgePurchase failed: code=${billingResult.responseCode}, debugMsg=${billingResult.debugMessage}")
                            singleEmitter.onError(BillingException.from(billingResult))
                        }
                    }
                }
            }.firstOrError()
        }
    }

    /**
     * Shared by every asynchronous call. Any code other than OK, whatever it means, turns into a
     * BillingException in the caller.
     */
    private fun isSuccessResult(result: BillingResult): Boolean =
        result.responseCode == BillingClient.BillingResponseCode.OK
}
