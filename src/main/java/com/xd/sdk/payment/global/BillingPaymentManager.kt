/*
 * Singleton that runs Google Play in-app payments and restores purchases that were not finished.
 * init subscribes once to the billing purchase-update stream and to app-foreground events.
 * startPaymentProcess takes the payment lock, starts a timeout, stores a PaymentSession and runs
 * PaymentFlow. Each purchase update goes to a success, cancel or failure handler. A success either
 * matches the stored session or is processed in the background. resetPaymentSession clears the
 * session, the lock and the timeout, and PurchaseResultHandler receives it as a callback so it can
 * end a payment.
 */
package com.xd.sdk.payment.global

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.xd.intl.common.base.XDGError
import com.xd.intl.common.global.GlobalUserStore
import com.xd.sdk.common.utils.ioToMain
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.ProcessLifecycleManager
import com.xd.sdk.payment.analytics.PaymentLogTrace
import com.xd.sdk.payment.analytics.PaymentLogger
import com.xd.sdk.payment.api.XDGPaymentParams
import com.xd.sdk.payment.callback.PaymentResultCallback
import com.xd.sdk.payment.entities.GoogleProductDetails
import com.xd.sdk.payment.entities.XDGPendingPurchase
import com.xd.sdk.payment.global.data.repository.BillingRepository
import com.xd.sdk.payment.global.data.repository.BillingRepositoryImpl
import com.xd.sdk.payment.global.data.repository.PaymentRepository
import com.xd.sdk.payment.global.data.repository.PaymentRepositoryImpl
import com.xd.sdk.payment.global.domain.processor.HandlePendingPurchaseProcessor
import com.xd.sdk.payment.global.domain.processor.HandlePromotionPurchaseProcessor
import com.xd.sdk.payment.global.domain.processor.LostOrderSupplyProcessor
import com.xd.sdk.payment.global.domain.processor.PurchaseCertificateProcessor
import com.xd.sdk.payment.global.internal.BillingOrderContext
import com.xd.sdk.payment.global.internal.PaymentSession
import com.xd.sdk.payment.global.internal.PurchaseResultHandler
import com.xd.sdk.payment.global.model.PurchaseUpdateResult
import com.xd.sdk.payment.global.domain.flow.PaymentFlow
import com.xd.sdk.payment.global.domain.processor.QueryProductDetailsProcessor
import com.xd.sdk.payment.global.domain.processor.QueryPromotionPurchasesProcessor
import io.reactivex.observers.DisposableObserver
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 支付状态机
 *
 * [paymentSession] 为 null 表示空闲，非 null 表示支付中。
 */
object BillingPaymentManager {

    /** 支付锁超时时间（毫秒）：5 分钟，防止因异常导致永久锁定 */
    private const val PAYMENT_LOCK_TIMEOUT_MS = 5 * 60 * 1000L

    /**
     * 支付状态机：null 表示空闲，非 null 表示支付中。
     */
    @Volatile
    internal var paymentSession: PaymentSession? = null

    /**
     * Set only by init. Every public entry point checks it before doing any work.
     */
    private val initialized = AtomicBoolean(false)

    /**
     * Set true by startPaymentProcess and cleared by resetPaymentSession or the timeout runnable.
     * The timeout clears only this flag and leaves paymentSession untouched.
     */
    internal val paymentInProgress = AtomicBoolean(false)

    /**
     * Bound to the main looper, so the lock timeout runnable always runs on the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * 支付锁超时安全机制 Runnable。
     *
     * 超时后若仍持有支付锁，则自动释放。
     */
    private val paymentLockTimeoutRunnable = Runnable {
        // getAndSet returns the previous value, so the warning is logged only when the lock was
        // still held at the moment the timeout fired.
        if (paymentInProgress.getAndSet(false)) {
            XDLogger.w("Payment lock auto-released by timeout safety mechanism")
        }
    }

    /**
     * Created lazily on first use. The same instance is shared by PaymentFlow, the result handler
     * and every processor built here.
     */
    internal val billingRepository: BillingRepository by lazy { BillingRepositoryImpl() }

    /**
     * Lazily created and shared with the certificate processor and PaymentFlow.
     */
    internal val paymentRepository: PaymentRepository by lazy { PaymentRepositoryImpl() }

    /** 支付结果处理器 */
    internal val purchaseResultHandler: PurchaseResultHandler by lazy {
        // The reset lambda lets the handler end the current payment without holding a reference to
        // this object's state.
        PurchaseResultHandler(
            PurchaseCertificateProcessor(
                paymentRepository, billingRepository
            ),
            { resetPaymentSession() }
        )
    }


    // ═══════════════════════════════════════════════════════════════════════════
    // 初始化
    // ═══════════════════════════════════════════════════════════════════════════

    fun init() {
        // compareAndSet makes later calls return at once, so the two observers below are
        // subscribed only once per process.
        if (!initialized.compareAndSet(false, true)) return
        // Observe purchase update stream.
        observePurchaseUpdates()
        // Observe app foreground lifecycle and trigger pending-order check when user returns.
        observeAppForeground()
    }
    
    /**
     * 确保已初始化，否则回调错误给业务层
     */
    private fun ensureInitialized(callback: PaymentResultCallback<*>, block: () -> Unit) {
        // Rejects the call with error 60002 through the callback and never runs block.
        if (!initialized.get()) {
            XDLogger.e("BillingPaymentManager not initialized")
            callback.onError(XDGError(60002, "支付模块未初始化"))
            return
        }
        block()
    }

    /**
     * 通过 BillingRepository 监听购买更新并交给 handlePurchaseUpdate 处理。
     * @see handlePurchaseUpdate
     */
    private fun observePurchaseUpdates() {
        // Under RxJava rules, an onError ends the subscription, so no later purchase updates reach
        // handlePurchaseUpdate after one is logged.
        billingRepository.observerPurchaseUpdated().ioToMain()
            .subscribe(object : DisposableObserver<PurchaseUpdateResult>() {
                override fun onComplete() {
                    XDLogger.i("observerPurchaseUpdate onComplete.")
                }

                override fun onError(e: Throwable) {
                    XDLogger.e("observePurchaseUpdates error: ${e.message}")
                }

                override fun onNext(result: PurchaseUpdateResult) {
                    handlePurchaseUpdate(result)
                }
            })
    }

    /**
     * 处理 Google Play 购买结果（成功/取消/失败），并分发到各处理方法。
     */
    internal fun handlePurchaseUpdate(result: PurchaseUpdateResult) {
        when (result) {
            is PurchaseUpdateResult.Success -> {
                // The volatile session is read once here and passed along, so every check in
                // handlePurchaseSuccess sees the same value.
                handlePurchaseSuccess(result.purchase, paymentSession)
            }

            is PurchaseUpdateResult.Canceled -> {
                handlePurchaseCanceled()
            }

            is PurchaseUpdateResult.Failed -> {
                handlePurchaseFailed(result)
            }
        }
    }

    private fun handlePurchaseSuccess(purchase: Purchase, session: PaymentSession?) {
        // A purchase belongs to the active payment only when a session exists, its productId is
        // non-empty and it appears in the purchase's products. For example, session "gem_10" with
        // products ["gem_50"] takes the background branch.
        if (session != null && session.productId.isNotEmpty() && purchase.products.any { it == session.productId }) {
            // apply writes the Google order ID into the session's own trace before logging it. A
            // null orderId becomes "".
            PaymentLogger.receivePurchaseToken(session.logTrace.apply {
                bankTradeNo = purchase.orderId ?: ""
            })
            purchaseResultHandler.handleActivePurchase(
                purchase = purchase,
                session = session
            )
        } else {
            XDLogger.w("handlePurchaseSuccess: no matching session (session=${session?.productId}, purchase=${purchase.products.firstOrNull()}), fallback to background")
            val trace = PaymentLogTrace.googleUnexpected(purchase.products.firstOrNull() ?: "")
            trace.tradeNo = purchase.accountIdentifiers?.obfuscatedProfileId ?: ""
            trace.bankTradeNo = purchase.orderId ?: ""
            PaymentLogger.receivePurchaseToken(trace)
            // Background handling gets only the purchase and this trace. No session or callback is
            // involved.
            purchaseResultHandler.handleBackgroundPurchase(
                purchase,
                trace
            )
        }
    }

    private fun handlePurchaseCanceled() {
        // Reports code 60010 against whatever session is current, which may be null.
        purchaseResultHandler.notifyPaymentError(
            paymentSession,
            60010,
            "用户取消"
        )
    }

    private fun handlePurchaseFailed(result: PurchaseUpdateResult.Failed) {
        when (result.respCode) {
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                XDLogger.i("PurchaseUpdate ITEM_ALREADY_OWNED, trying lost order supply")
                // A new processor is built for each ITEM_ALREADY_OWNED result and tries to supply
                // the owned item for the current session.
                LostOrderSupplyProcessor(
                    billingRepository,
                    purchaseResultHandler,
                ).process(paymentSession)
            }
            BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE -> {
                // A service outage maps to 60040, and the billing debug message is kept in the
                // text.
                purchaseResultHandler.notifyPaymentError(
                    paymentSession,
                    60040,
                    "网络错误: ${result.debugMsg}"
                )
            }
            else -> {
                // Every other response code maps to 60001, with the raw code and debug message
                // embedded for diagnosis.
                purchaseResultHandler.notifyPaymentError(
                    paymentSession,
                    60001,
                    "其它错误, origin response code: ${result.respCode}, debug message: ${result.debugMsg}"
                )
            }
        }
    }

    /**
     * 监听 App 前台切换事件，返回前台时触发待处理订单检查。
     */
    private fun observeAppForeground() {
        // throttleFirst passes the first foreground event and drops any others within the next 3
        // seconds, so quick app switches trigger a single pending-purchase check.
        ProcessLifecycleManager.observeForeground()
            .throttleFirst(3L, TimeUnit.SECONDS)
            .subscribe(object : DisposableObserver<Unit>() {
                override fun onComplete() {}

                override fun onError(e: Throwable) {
                    XDLogger.e("observeAppForeground error: ${e.message}")
                }

                override fun onNext(event: Unit) {
                    checkPendingPurchase()
                }
            })
    }

    // ═══════════════════════════════════════════════════════════════════════════
    // 支付会话状态管理
    // ═══════════════════════════════════════════════════════════════════════════

    /**
     * 重置支付会话状态
     *
     * 清理 paymentSession、释放支付锁并取消超时安全机制。
     */
    internal fun resetPaymentSession() {
        // Clearing the session first means a purchase update arriving after this point takes the
        // background path in handlePurchaseSuccess.
        paymentSession = null
        paymentInProgress.set(false)
        // Removing the pending runnable keeps an old timeout from firing later.
        cancelPaymentLockTimeout()
    }

    /**
     * 取消支付锁超时安全机制
     *
     */
    private fun cancelPaymentLockTimeout() {
        mainHandler.removeCallbacks(paymentLockTimeoutRunnable)
    }

    /**
     * 启动支付锁超时安全机制（5 分钟），防止支付锁被永久占用。
     */
     internal fun schedulePaymentLockTimeout() {
        // Removing before posting keeps at most one timeout queued. Each call restarts the full
        // 300000 ms window.
        mainHandler.removeCallbacks(paymentLockTimeoutRunnable)
        mainHandler.postDelayed(paymentLockTimeoutRunnable, PAYMENT_LOCK_TIMEOUT_MS)
    }

    /**
     * 检查未处理的订单
     *
     * 未初始化或 GlobalUserStore.INSTANCE.currentXDUser == null 时跳过检查。
     *
     */
    fun checkPendingPurchase() {
        if (!initialized.get()) {
            XDLogger.w("BillingPaymentManager not initialized, skip checkPendingPurchase")
            return
        }
        if (GlobalUserStore.INSTANCE.currentXDUser == null) {
            XDLogger.w("No logged-in user, skip checkPendingPurchase")
            return
        }
        // The processor is built lazily on the first check that passes both guards.
        handlePendingPurchaseProcessor.process()
    }

    fun handlePromotionPurchases(
        activity: Activity,
        params: XDGPaymentParams,
        trace: PaymentLogTrace,
        callback: PaymentResultCallback<Any>
    ) {
        ensureInitialized(callback) {
            // The payment params are converted into a BillingOrderContext before the shared
            // promotion processor runs.
            handlePromotionPurchaseProcessor.process(activity, BillingOrderContext.fromPaymentParams(params), trace, callback)
        }
    }

    /**
     * productType defaults to "inapp" and is passed unchanged to the processor.
     */
    fun queryPromotionPurchases(
        productType: String = "inapp",
        callback: PaymentResultCallback<in List<XDGPendingPurchase>>
    ) {
        ensureInitialized(callback) {
            // A new processor is created for each query. Only the shared billingRepository carries
            // over between calls.
            QueryPromotionPurchasesProcessor(billingRepository).process(productType, callback)
        }
    }

    fun queryWithProductIds(
        list: List<String>?,
        callback: PaymentResultCallback<in List<GoogleProductDetails>>
    ) {
        ensureInitialized(callback) {
            // Product details are always queried as INAPP, and the list, which may be null, is
            // passed on unchanged.
            QueryProductDetailsProcessor(billingRepository).process(list, BillingClient.ProductType.INAPP, callback)
        }
    }

    fun startPaymentProcess(
        activity: Activity,
        orderContext: BillingOrderContext,
        trace: PaymentLogTrace,
        callback: PaymentResultCallback<Any>
    ) {
        ensureInitialized(callback) {
            // The lock and its timeout are set before the session is stored and the flow starts,
            // so the 5-minute window covers the whole flow.
            paymentInProgress.set(true)
            schedulePaymentLockTimeout()
            // The activity is held weakly, so a session still waiting on Google Play does not keep
            // a finished activity alive.
            val session = PaymentSession(WeakReference(activity), orderContext, trace, callback)
            // The session must be stored before execute, so that purchase updates from this flow
            // can match it in handlePurchaseSuccess.
            paymentSession = session
            PaymentFlow(billingRepository, paymentRepository, purchaseResultHandler).execute(session, BillingClient.ProductType.INAPP)
        }
    }

    /**
     * Shares the repository and result handler, and is created on the first successful
     * checkPendingPurchase.
     */
    private val handlePendingPurchaseProcessor: HandlePendingPurchaseProcessor by lazy {
        HandlePendingPurchaseProcessor(billingRepository, purchaseResultHandler)
    }

    /**
     * Built once on first use and reused by every handlePromotionPurchases call.
     */
    internal val handlePromotionPurchaseProcessor: HandlePromotionPurchaseProcessor by lazy {
        HandlePromotionPurchaseProcessor(billingRepository, purchaseResultHandler)
    }

}
