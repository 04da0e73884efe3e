/*
 * Wraps the Google Play Billing client in RxJava streams. Every operation starts from connect(),
 * which returns one shared Flowable built at construction; the operation flatMaps to the client,
 * adapts the library's async callback with Single.create, and takes the first result with
 * firstOrError. Purchase outcomes from the Play purchase screen arrive in onPurchasesUpdated and
 * are forwarded to the subject handed to init(). Acknowledge and consume requests are pushed
 * through an internal subject and handled one at a time on a single-thread scheduler. init() must
 * run before purchases start, because updates sent to a missing subject, or to a PublishSubject
 * with no subscriber, are dropped.
 */
package com.xd.intl.payment.wallet

import android.app.Activity
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.xd.intl.common.base.AbstractSubscriber
import com.xd.intl.common.base.XDGError
import com.xd.intl.common.tracker.aliyun.PaymentLogger
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.core.utils.LifeUtil
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.payment.entities.GoogleProductDetails
import com.xd.intl.payment.entities.GoogleProductWrapper
import com.xd.intl.payment.entities.PayResult
import com.xd.intl.payment.entities.PurchaseDetails
import com.xd.intl.payment.entities.PurchaseUpdateResult
import com.xd.intl.payment.entities.PurchasesResultWrapper
import com.xd.intl.payment.exceptions.PayFlowException
import com.xd.intl.payment.models.ConsumePurchaseAction
import com.xd.intl.payment.models.ConsumePurchaseParams
import com.xd.intl.payment.wallet.flow.BillingClientFactory
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * The instance passes itself to the billing client factory as the PurchasesUpdatedListener, so
 * Play's purchase callbacks come back to onPurchasesUpdated on this same object.
 */
class GoogleBillingPayImpl() : IBillingPay, PurchasesUpdatedListener {

    /**
     * Stays null until init() is called; onPurchasesUpdated uses a safe call, so any results that
     * arrive earlier are discarded.
     */
    private var updateSubject: PublishSubject<PurchaseUpdateResult>? = null
    /**
     * Backed by one executor thread, so acknowledge and consume results are observed and logged in
     * the order they arrive, never concurrently.
     */
    private val singleThreadScheduler: Scheduler
    /**
     * Built once in init; connect() hands out this same instance on every call.
     */
    private val connectionFlowable: Flowable<BillingClient>
    /**
     * Holds only the subscription of the most recent acknowledge/consume chain; the disconnect
     * callback disposes it.
     */
    private var acknowledgeOrConsumeDisposable: Disposable? = null

    init {
        singleThreadScheduler = Schedulers.from(Executors.newSingleThreadExecutor())

        // andThen subscribes to the client Flowable on the thread where the empty Completable
        // completes, which observeOn moves to the Android main thread, so client setup always
        // starts there.
        connectionFlowable = Completable.complete() // always run on the main thread
            .observeOn(AndroidSchedulers.mainThread())
            .andThen(BillingClientFactory(LifeUtil.getApp().applicationContext)
                .createBillingFlowable(this, object : IBillingServiceConnectionStateListener {
                    // Setup completion needs no work here; the connection Flowable itself delivers
                    // the ready client to subscribers.
                    override fun onBillingSetupFinished() {
                    }

                    // When the service drops, the pending acknowledge/consume chain is cancelled,
                    // so neither its success log nor its failure log fires for that purchase.
                    override fun onBillingServiceDisconnected() {
                        acknowledgeOrConsumeDisposable?.dispose()
                    }

                }))
    }

    /**
     * Carries Play's response code and debug message into the error, so subscribers can tell
     * failure causes apart.
     */
    private fun exceptionFromResult(result: BillingResult): PayFlowException {
        return PayFlowException(result.responseCode, result.debugMessage)
    }

    /**
     * Response code 0 is the Billing library's OK code; any other value is treated as a failure.
     */
    private fun isSuccessResult(result: BillingResult): Boolean {
        return result.responseCode == 0
    }

    /**
     * 1. 该订单是否进行过消耗/确认操作。1.1 确认过，直接进行消耗即可 1.2 未确认 2.1 确认，2.2
     * 未确认，结束。
     */
    private fun listen2AcknowledgeAndConsumePurchase() {
        // Every ConsumePurchaseAction sent by acknowledgeOrConsumePurchase is received here on the
        // single-thread scheduler. Each call to init() adds another subscriber, and each
        // subscriber would process every action.
        acknowledgeAndConsumeSubject
            .observeOn(singleThreadScheduler)
            .subscribe(AbstractSubscriber<ConsumePurchaseAction> { result, error ->
                if (EnvHelper.isLogDebuggable()) {
                    XDLogger.i("----ack & consume finished---- thread_id:" + Thread.currentThread().id)
                }
                val params = result.params
                // An action without params can't be acted on, so it is logged as a failure with
                // empty product and order ids and the chain is not started.
                if (params == null) {
                    XDLogger.e("----ack & consume finished---- fail:" + error?.message)
                    PaymentLogger.getInstance()
                        .consumePurchaseFailed(
                            "",
                            "",
                            "",
                            error?.message ?: "unknown error."
                        )
                    return@AbstractSubscriber
                }
                val xdOrderId = params.xdOrderId
                // The delay is in seconds; acknowledgeOrConsumePurchase always sends 0, so the
                // chain starts right away.
                val delay = result.delay
                val single: Single<String> =
                    if (params.isAcknowledged) { // 已经ack过，直接consume
                        consumePurchase(xdOrderId, params.purchaseToken)
                    } else { // 没有ack过，先ack，然后consume
                        // The acknowledge step's emitted token is ignored and the consume step's
                        // token becomes the result. If acknowledging fails, consume never runs and
                        // the error consumer below records the failure.
                        acknowledgePurchase(xdOrderId, params.purchaseToken).flatMap { aVoid ->
                            consumePurchase(xdOrderId, params.purchaseToken).flatMap { o ->
                                Single.just(
                                    o
                                )
                            }
                        }
                    }
                // Each new action overwrites this field, so only the latest chain can be cancelled
                // by a disconnect; earlier chains keep running to completion.
                acknowledgeOrConsumeDisposable = single
                    .delay(delay.toLong(), TimeUnit.SECONDS)
                    .observeOn(singleThreadScheduler)
                    .subscribe(Consumer<String> { o ->
                        PaymentLogger.getInstance()
                            .consumePurchaseSuccess(
                                params.productId,
                                xdOrderId,
                                params.billingOrderId
                            )
                    }, Consumer<Throwable> { throwable ->
                        var msg: String? = "unkown error."
                        if (throwable != null) {
                            msg = throwable.message
                        }
                        // Reached by a failure in either the acknowledge step or the consume step,
                        // and logged with the purchase's product and order ids.
                        XDLogger.w("ack or consume purchase failed: $msg")
                        PaymentLogger.getInstance()
                            .consumePurchaseFailed(
                                params.productId,
                                xdOrderId,
                                params.billingOrderId,
                                msg ?: "unkown error."
                            )
                    })

            })
    }

    /**
     * 启动支付流程（需运行在UI线程）
     *
     * @param activity 支付所在的Activity
     * @param params 支付所需参数，包含SKU信息
     */
    override fun launchBillingFlow(
        activity: Activity,
        params: BillingFlowParams
    ): Single<PayResult> {
        // The PayResult only reports that the purchase screen was launched (code 0). The actual
        // purchase outcome comes later through onPurchasesUpdated. A non-zero code is thrown
        // inside flatMap, so it reaches the returned Single as an error.
        return connect().flatMap { billingClient ->
            val responseCode = billingClient.launchBillingFlow(activity, params)
            if (responseCode.responseCode == 0) {
                Flowable.just(PayResult(responseCode.responseCode))
            } else {
                throw PayFlowException(
                    responseCode.responseCode,
                    "Failed to LaunchBillingFlow responseCode=" + responseCode.responseCode
                )
            }
        }.firstOrError()
    }

    /**
     * 查询历史购买记录 (该接口查询的是未被消耗/确认的)
     *
     * @param skuType 类型 <br></br>
     * {@link BillingClient.SkuType#INAPP}<br></br>
     * {@link BillingClient.SkuType#SUBS}
     */
    override fun queryPurchases(skuType: String?): Single<PurchasesResultWrapper> {
        // An empty string is treated like null, so both return an error Single at once without
        // connecting. For example, queryPurchases("") fails immediately.
        val validSkuType: String? = if (skuType.isNullOrEmpty()) null else skuType
        return validSkuType?.let {
            connect()
                .flatMapSingle { billingClient ->
                    Single.create<PurchasesResultWrapper> { emitter ->
                        billingClient.queryPurchasesAsync(
                            QueryPurchasesParams.newBuilder().setProductType(it).build()
                        ) { result, purchases ->
                            if (isSuccessResult(result)) {
                                // The wrapper keeps both the BillingResult and the purchase list
                                // for callers.
                                emitter.onSuccess(PurchasesResultWrapper(result, purchases))
                            } else {
                                emitter.onError(exceptionFromResult(result))
                            }
                        }
                    }
                }
                .firstOrError()
        } ?: Single.error(
            XDGError(9999, "queryPurchases param: 'skuType' is null oe empty, please check")
        )
    }

    /**
     * 查询通过SKU查询商品信息
     *
     * @param skuId 商品的ID
     */
    override fun queryWithProduct(skuId: String?): Single<GoogleProductDetails> {
        // Delegates to the batch query with a one-element list and then picks the entry whose
        // productId equals skuId. If no entry matches, first throws inside flatMap and the Single
        // errors.
        val validId: String? = if (skuId.isNullOrEmpty()) null else skuId
        return validId?.let {
            queryWithProducts(listOf(it)).flatMap { wrapper ->
                Single.just(
                    GoogleProductDetails(wrapper.productDetailsList.first { details -> details.productId == skuId })
                )
            }
        }
            ?: Single.error(
                XDGError(
                    9999,
                    "queryWithProduct param: 'skuId' is null or empty, please check."
                )
            )
    }

    /**
     * 通过SkuId列表批量查询商品信息
     *
     * @param skuIds 商品IDs 如{"com.android.vending.billing.InAppBillingService.BUY"}
     */
    override fun queryWithProducts(skuIds: List<String>?): Single<GoogleProductWrapper> {
        // A null or empty list fails at once. Every id is queried as INAPP, so subscription
        // products are never looked up here.
        val validSkuIds: List<String>? = if (skuIds.isNullOrEmpty()) null else skuIds
        return validSkuIds?.let {
            connect().flatMapSingle { billingClient ->
                Single.create<GoogleProductWrapper> { emitter ->
                    val productList = it.map { productId ->
                        QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(productId)
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build()
                    }
                    // The product list is forwarded without filtering. Ids Play doesn't recognise
                    // are simply missing from the result and do not cause an error.
                    billingClient.queryProductDetailsAsync(
                        QueryProductDetailsParams.newBuilder().setProductList(productList).build()
                    ) { result, productDetailsList ->
                        if (isSuccessResult(result)) {
                            emitter.onSuccess(GoogleProductWrapper(productDetailsList))
                        } else {
                            emitter.onError(exceptionFromResult(result))
                        }
                    }
                }
            }
                .firstOrError()
        }
            ?: Single.error(
                XDGError(
                    9999, "queryWithProducts param: 'skuIds' is null or empty, please check."
                )
            )
    }

    /**
     * 确认购买
     *
     * @param purchaseToken 商品的token
     */
    override fun acknowledgePurchase(xdOrderId: String?, purchaseToken: String?): Single<String> {
        // A null or empty token fails without connecting. On success the Single emits the same
        // token that was acknowledged.
        val token = if (purchaseToken.isNullOrEmpty()) null else purchaseToken
        var single: Single<String>? = null
        if (null != token) {
            single = connect().flatMapSingle { billingClient ->
                Single.create<String> { emitter ->
                    val params = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(token)
                        .build()
                    // The library reports the outcome only through this callback, which
                    // Single.create turns into one success or error.
                    billingClient.acknowledgePurchase(params) { result ->
                        if (isSuccessResult(result)) {
                            emitter.onSuccess(token)
                        } else {
                            emitter.onError(exceptionFromResult(result))
                        }
                    }
                }
            }.firstOrError()
        }

        return single
            ?: Single.error(
                XDGError(
                    9999,
                    "acknowledgePurchase param: 'purchase' is null, please check."
                )
            )
    }

    /**
     * 确认消耗
     *
     * @param purchaseToken 商品的token
     */
    override fun consumePurchase(xdOrderId: String?, purchaseToken: String?): Single<String> {
        // A null or empty token fails without connecting. On success the Single emits the token
        // returned by the consume callback.
        val token = if (purchaseToken.isNullOrEmpty()) null else purchaseToken
        var single: Single<String>? = null
        if (null != token) {
            single = connect().flatMapSingle { billingClient ->
                Single.create<String> { emitter ->
                    val params = ConsumeParams.newBuilder()
                        .setPurchaseToken(token)
                        .build()
                    billingClient.consumeAsync(params) { result, consumedToken ->
                        if (isSuccessResult(result)) {
                            emitter.onSuccess(consumedToken)
                        } else {
                            emitter.onError(exceptionFromResult(result))
                        }
                    }
                }
            }.firstOrError()
        }

        return single
            ?: Single.error(
                XDGError(
                    9999,
                    "acknowledgePurchase param: 'purchaseToken' is null or empty, please check."
                )
            )
    }

    /**
     * The billing client factory calls this to report connection state; the class uses only the
     * disconnect event.
     */
    interface IBillingServiceConnectionStateListener {
        fun onBillingSetupFinished()

        fun onBillingServiceDisconnected()
    }

    /**
     * 连接计费客服端，并且保持连接状态
     */
    override fun connect(): Flowable<BillingClient> {
        // Every caller shares one connection Flowable; each operation ends its own subscription
        // after one client via firstOrError.
        return connectionFlowable
    }

    /**
     * 通过Google Play Service返回的订单购买状态
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        XDLogger.i("----- onPurchaseUpdated call ------")
        val code = billingResult.responseCode
        // Code 0 emits one Success per purchase, and a null list emits nothing. Code 1, which the
        // Billing library uses for user cancellation, emits Canceled. Any other code emits Failed
        // with the debug message. In the last two branches the purchases are only logged.
        when (code) {
            0 -> {
                XDLogger.i(
                    "------ purchase success ------"
                )
                if (purchases == null) {
                    return
                }
                for (item in purchases) {
                    XDLogger.i("purchase success:[$item]")
                    updateSubject?.onNext(PurchaseUpdateResult.Success(code, item))
                }
            }
            1 -> {
                // 注意支付被取消的处理
                XDLogger.i(
                    "------ purchase user canceled ------"
                )
                purchases?.forEach { item -> XDLogger.i("purchase user other:[$item]") }
                updateSubject?.onNext(PurchaseUpdateResult.Canceled(code))
            }
            else -> {
                XDLogger.i(
                    "------ handle any other error codes ------" + billingResult.debugMessage + ", code:" + code
                )
                purchases?.forEach { item -> XDLogger.i("purchase user other:[$item]") }
                updateSubject?.onNext(
                    PurchaseUpdateResult.Failed(
                        code,
                        billingResult.debugMessage
                    )
                )
            }
        }
    }

    /**
     * Created on first access, either when init() subscribes to it or when the first action is
     * pushed.
     */
    private val acknowledgeAndConsumeSubject: PublishSubject<ConsumePurchaseAction> by lazy {
        PublishSubject.create<ConsumePurchaseAction>()
    }

    /**
     * Stores the subject that receives purchase results and starts the acknowledge/consume
     * listener. Call it before any purchase flow or consume request.
     */
    fun init(purchaseUpdateResultPublishSubject: PublishSubject<PurchaseUpdateResult>) {
        updateSubject = purchaseUpdateResultPublishSubject
        listen2AcknowledgeAndConsumePurchase()
    }

    /**
     * 是PURCHASED状态才执行确认或消耗，其他状态不处理
     */
    override fun acknowledgeOrConsumePurchase(consumePurchaseParams: ConsumePurchaseParams) {
        // The start of the attempt is logged for every call, with a null productId reported as
        // "-1".
        if (EnvHelper.isLogDebuggable()) {
            XDLogger.d(
                "consumePurchaseInBackground: token = ${consumePurchaseParams.purchaseToken}, purchase state:${consumePurchaseParams.purchaseState}"
            )
        }
        PaymentLogger.getInstance().startConsumePurchase(
            consumePurchaseParams.productId ?: "-1",
            consumePurchaseParams.xdOrderId,
            consumePurchaseParams.billingOrderId
        )
        // An exception thrown while reading the params or queuing the action is caught and logged
        // with empty ids, so it never reaches the caller.
        try {
            // Only PURCHASED purchases are queued, with a delay of 0. Any other state, such as
            // pending, is logged as a failure and is neither acknowledged nor consumed.
            when (consumePurchaseParams.purchaseState) {
                Purchase.PurchaseState.PURCHASED -> {
                    XDLogger.i("consumePurchaseInBackground 111")
                    acknowledgeAndConsumeSubject.onNext(
                        ConsumePurchaseAction(
                            consumePurchaseParams, 0
                        )
                    )
                }
                else -> {
                    PaymentLogger.getInstance().consumePurchaseFailed(
                        consumePurchaseParams.productId ?: "-1",
                        consumePurchaseParams.xdOrderId,
                        consumePurchaseParams.billingOrderId,
                        "purchase state is not PURCHASED, value is ${consumePurchaseParams.purchaseState}"
                    )
                }
            }
        } catch (e: Exception) {
            XDLogger.w("acknowledgeOrConsumePurchase error: $e")
            PaymentLogger.getInstance()
                .consumePurchaseFailed(
                    "",
                    "",
                    "",
                    "consume purchase error due to purchase is null"
                )
        }
    }

    fun startPayWithProduct(activity: Activity, skuId: String?, userId: String?): Single<PayResult> {
        val validId: String? = if (skuId.isNullOrEmpty()) null else skuId
        return validId?.let {
            queryWithProducts(listOf(it)).flatMap { wrapper ->
                val productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(wrapper.productDetailsList.first())
                    .build()
                val builder = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(listOf(productDetailsParams))
                if (userId != null) {
                    builder.setObfuscatedAccountId(userId)
                }
                launchBillingFlow(activity, builder.build())
            }
        }
            ?: Single.error(
                XDGError(9999, "startPayWithProduct param: 'skuId' is null oe empty, please check")
            )
    }

    /**
     * Restores in-app purchases only, wrapping each Purchase still returned by Play's purchase
     * query in PurchaseDetails; errors from queryPurchases pass through unchanged.
     */
    override fun queryRestoredPurchases(): Single<List<PurchaseDetails>> {
        return queryPurchases(BillingClient.SkuType.INAPP).map { result ->
            result.purchases.map { purchase ->
                PurchaseDetails(purchase)
            }
        }
    }
}
