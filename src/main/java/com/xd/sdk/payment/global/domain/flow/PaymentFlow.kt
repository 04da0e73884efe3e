/*
 * Runs one purchase for a PaymentSession. execute shows a loading indicator, runs the prepare step
 * and sends its PrepareResult to one of three branches: third-party payment, promotion exchange or
 * a Google Play billing launch. When a third-party result asks to continue, preparation runs again
 * through continueAfterThirdParty and its result is sent to a branch in the same way, but a second
 * third-party payment is reported as a flow error. Errors from each step are reported through
 * purchaseResultHandler.notifyPaymentError with a numeric code. The session is shared state, and
 * its priceInfo is written just before billing or promotion purchase handling.
 */
package com.xd.sdk.payment.global.domain.flow

import android.app.Activity
import com.android.billingclient.api.ProductDetails
import com.xd.sdk.common.net.NetworkError
import com.xd.sdk.common.net.NetworkObserver
import com.xd.intl.common.utils.XDConfigManager
import com.xd.sdk.common.utils.ioToMain
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.widget.LoadingManager
import com.xd.sdk.payment.analytics.PaymentLogger
import com.xd.sdk.payment.global.data.repository.BillingRepository
import com.xd.sdk.payment.global.data.repository.PaymentRepository
import com.xd.sdk.payment.global.domain.processor.BillingLaunchResult
import com.xd.sdk.payment.global.domain.processor.BillingPaymentProcessor
import com.xd.sdk.payment.global.domain.processor.PaymentPrepareProcessor
import com.xd.sdk.payment.global.domain.processor.PrepareResult
import com.xd.sdk.payment.global.domain.processor.PromotionExchangeProcessor
import com.xd.sdk.payment.global.domain.processor.PromotionResult
import com.xd.sdk.payment.global.domain.processor.ThirdPartyPaymentProcessor
import com.xd.sdk.payment.global.domain.processor.ThirdPartyResult
import com.xd.sdk.payment.global.internal.PaymentSession
import com.xd.sdk.payment.global.internal.PurchaseResultHandler
import com.xd.sdk.payment.global.model.BillingException

import io.reactivex.observers.DisposableSingleObserver

/**
 * 支付流程编排器。
 *
 * 编排流程：
 *
 * 1. **初始分类** ([PaymentPrepareProcessor.process]) —— 拿到 [PrepareResult]，根据类型分支：
 *    - `ThirdPartyPayment` → 走三方支付；
 *    - `PromotionFound` → 展示促销兑换；
 *    - `LaunchBillingFlow` → 走 Google Play 计费流程。
 * 2. **三方支付后继续** ([PaymentPrepareProcessor.continueAfterThirdParty]) —— 三方支付要求继续计费时调用，
 *    结果为 `LaunchBillingFlow` 或 `PromotionFound`，其余视为流程异常。
 * 3. **计费流程** ([BillingPaymentProcessor.process]) —— 启动支付，等待购买结果回调。
 * 4. **促销兑换** ([PromotionExchangeProcessor.process]) —— 根据用户选择继续或取消。
 *
 * 各 Processor 通过 RxJava 返回结果，异常统一在 onError 中处理。
 */
class PaymentFlow(
    private val billingRepository: BillingRepository,
    private val paymentRepository: PaymentRepository,
    private val purchaseResultHandler: PurchaseResultHandler,
) {

    /**
     * Each processor is built lazily, the first time a branch needs it, and is then reused for
     * later calls on this PaymentFlow instance.
     */
    private val promotionExchangeProcessor by lazy {
        PromotionExchangeProcessor()
    }
    private val billingPaymentProcessor by lazy {
        // The personalized-offer flag is read from XDConfigManager only once, when
        // billingPaymentProcessor is first used. Config changes made after that point do not reach
        // this instance.
        BillingPaymentProcessor(
            billingRepository,
            XDConfigManager.getInstance().IsOfferPersonalized()
        )
    }
    private val thirdPartyPaymentProcessor by lazy {
        ThirdPartyPaymentProcessor()
    }
    private val prepareProcessor by lazy {
        PaymentPrepareProcessor(
            billingRepository,
            paymentRepository
        )
    }

    /**
     * Loading is shown only when session.activity is non-null. productType is kept so that
     * onContinueWithBilling can pass it to continueAfterThirdParty later.
     */
    fun execute(session: PaymentSession, productType: String) {
        showLoading(session.activity)
        prepareProcessor.process(session, productType)
            .ioToMain().subscribe(object : NetworkObserver<PrepareResult>() {
            override fun onRequestFailure(networkError: NetworkError) {
                // Both network callbacks dismiss loading before they report or branch, so the
                // indicator never stays on top of the next step's UI.
                LoadingManager.dismissLoading()
                XDLogger.e("PaymentPrepareProcessor error: ${networkError.detailMsg}")
                // Prepare failures always map to 60001. The message uses detailMsg, or errorMsg
                // when detailMsg is null.
                purchaseResultHandler.notifyPaymentError(
                    session,
                    60001,
                    "启动购买失败:${networkError.detailMsg ?: networkError.errorMsg}"
                )
            }

            override fun onRequestSuccess(data: PrepareResult) {
                LoadingManager.dismissLoading()
                // The when covers all three PrepareResult types, and each type leads to exactly
                // one handler.
                when (data) {
                    is PrepareResult.ThirdPartyPayment -> {
                        onThirdPartyPayment(session, data, productType)
                    }

                    is PrepareResult.PromotionFound -> {
                        onPromotionFound(session, data)
                    }

                    is PrepareResult.LaunchBillingFlow -> {
                        onLaunchBillingFlow(session, data)
                    }
                }
            }
        })
    }

    /**
     * Third-party payment needs a live Activity to open payment.url. If the session's activity is
     * null, the method reports 60001 and returns without starting the processor.
     */
    private fun onThirdPartyPayment(
        session: PaymentSession,
        payment: PrepareResult.ThirdPartyPayment,
        productType: String
    ) {

        val activity = session.activity
        if (activity == null) {
            purchaseResultHandler.notifyPaymentError(
                session,
                60001,
                "Activity 已销毁"
            )
            return
        }
        // Unlike the other steps, this Single gets no ioToMain call, so its callbacks run on
        // whatever thread the processor emits on.
        thirdPartyPaymentProcessor
            .process(activity, payment.url, payment.productDetails)
            .subscribe(object : DisposableSingleObserver<ThirdPartyResult>() {
                override fun onSuccess(thirdPartyResult: ThirdPartyResult) {
                    when (thirdPartyResult) {
                        is ThirdPartyResult.ContinueWithBilling -> {
                            // Continuing uses the productDetails carried by the third-party
                            // result, not the ones from the first prepare result.
                            onContinueWithBilling(
                                session,
                                thirdPartyResult.productDetails,
                                productType
                            )
                        }

                        is ThirdPartyResult.PaymentSuccess -> {
                            purchaseResultHandler.notifyPaymentSuccess(session)

                        }

                        is ThirdPartyResult.UserCanceled -> {
                            // 60010 is the cancel code. toResponseCode returns the same code for
                            // BillingException.UserCanceled.
                            purchaseResultHandler.notifyPaymentError(
                                session,
                                60010,
                                "用户取消"
                            )
                        }

                        else -> {}
                    }
                }

                override fun onError(e: Throwable) {
                    XDLogger.e("ThirdPartyPaymentProcessor error: ${e.message}")
                    purchaseResultHandler.notifyPaymentError(
                        session,
                        60001,
                        "三方支付异常:${e.message}"
                    )
                }
            })
    }

    /**
     * The promotion processor asks the user about the exchange. Only Confirmed moves on to
     * purchase handling, and both cancel and error end the flow with a notified code.
     */
    private fun onPromotionFound(session: PaymentSession, found: PrepareResult.PromotionFound) {
        promotionExchangeProcessor.process(session)
            .ioToMain().subscribe(object : DisposableSingleObserver<PromotionResult>() {
                override fun onSuccess(promotionResult: PromotionResult) {
                    when (promotionResult) {
                        is PromotionResult.Confirmed -> {
                            // priceInfo is copied from the PromotionFound result before
                            // handleActivePurchase runs, so the handler works with the promotion's
                            // price. Logging happens before that handover.
                            session.priceInfo = found.priceInfo
                            PaymentLogger.promotionExchangeStart(session.logTrace)
                            purchaseResultHandler.handleActivePurchase(found.purchase, session)
                        }

                        is PromotionResult.UserCanceled -> {
                            purchaseResultHandler.notifyPaymentError(
                                session,
                                60010,
                                "用户取消"
                            )
                        }

                        is PromotionResult.Error -> {
                            // A PromotionResult.Error is an expected result and maps to 60001 with
                            // its message. onError below covers exceptions thrown while showing
                            // the dialog.
                            purchaseResultHandler.notifyPaymentError(
                                session,
                                60001,
                                "促销兑换失败：${promotionResult.message}"
                            )
                        }
                    }
                }

                override fun onError(e: Throwable) {
                    XDLogger.e("PromotionExchangeProcessor error: ${e.message}")
                    purchaseResultHandler.notifyPaymentError(
                        session,
                        60001,
                        "展示促销弹窗异常：${e.message}"
                    )
                }
            })
    }

    /**
     * Launches billing for the prepared product. The result here only says whether the billing UI
     * could be started.
     */
    private fun onLaunchBillingFlow(
        session: PaymentSession,
        flow: PrepareResult.LaunchBillingFlow
    ) {
        // priceInfo is stored on the session before launch, because this Single does not carry the
        // purchase result itself.
        session.priceInfo = flow.priceInfo
        billingPaymentProcessor.process(session, flow.productDetails)
            .ioToMain().subscribe(object : DisposableSingleObserver<BillingLaunchResult>() {
                override fun onSuccess(result: BillingLaunchResult) {
                    when (result) {
                        is BillingLaunchResult.AwaitingPurchaseUpdate -> {
                            // No success is reported here. This branch only logs that the payment
                            // page was opened.
                            PaymentLogger.callPaymentPage(session.logTrace)
                        }

                        is BillingLaunchResult.LaunchFailed -> {
                            // For example, LaunchFailed with ItemAlreadyOwned reports 63002. A
                            // null debugMessage falls back to the fixed launch-failed text.
                            purchaseResultHandler.notifyPaymentError(
                                session,
                                toResponseCode(result.billingException),
                                result.billingException.debugMessage ?: "启动支付失败"
                            )
                        }
                    }
                }

                override fun onError(e: Throwable) {
                    XDLogger.e("BillingPaymentProcessor unexpected error: ${e.message}")
                    purchaseResultHandler.notifyPaymentError(
                        session,
                        60001,
                        "启动购买失败:${e.message}"
                    )
                }
            })
    }

    /**
     * This is the second prepare pass, after a third-party step. Loading is shown again because
     * the first indicator was dismissed before the third-party step started.
     */
    private fun onContinueWithBilling(
        session: PaymentSession,
        details: ProductDetails,
        productType: String
    ) {
        showLoading(session.activity)
        prepareProcessor.continueAfterThirdParty(session, details, productType)
            .ioToMain().subscribe(object : NetworkObserver<PrepareResult>() {
            override fun onRequestSuccess(data: PrepareResult) {
                LoadingManager.dismissLoading()
                // Only PromotionFound and LaunchBillingFlow are valid here. ThirdPartyPayment is
                // treated as a loop and reported as 60001.
                when (data) {
                    is PrepareResult.PromotionFound -> {
                        onPromotionFound(session, data)
                    }

                    is PrepareResult.LaunchBillingFlow -> {
                        onLaunchBillingFlow(session, data)
                    }

                    is PrepareResult.ThirdPartyPayment -> {
                        // 三方支付之后不应再次进入三方支付
                        purchaseResultHandler.notifyPaymentError(
                            session,
                            60001,
                            "流程异常"
                        )
                    }
                }
            }

            override fun onRequestFailure(networkError: NetworkError) {
                LoadingManager.dismissLoading()

                // The log uses detailMsg only, while the reported message falls back to errorMsg,
                // the same as in execute.
                XDLogger.e("continueAfterThirdParty error: ${networkError.detailMsg}")
                purchaseResultHandler.notifyPaymentError(
                    session,
                    60001,
                    "启动购买失败:${networkError.detailMsg ?: networkError.errorMsg}"
                )
            }
        })
    }
    /**
     * When activity is null no indicator is shown. The later dismissLoading calls run anyway.
     */
    private fun showLoading(activity: Activity?) {
        if (activity != null) {
            LoadingManager.showLoading(activity)
        }
    }

    /**
     * Maps a launch failure to a result code. UserCanceled maps to 60010 and ItemAlreadyOwned to
     * 63002. ServiceUnavailable and NetworkError both map to 60040, and any other subtype maps to
     * 60001.
     */
    internal fun toResponseCode(e: BillingException): Int {
        return when (e) {
            is BillingException.UserCanceled -> 60010
            is BillingException.ItemAlreadyOwned -> 63002
            is BillingException.ServiceUnavailable,
            is BillingException.NetworkError -> 60040

            else -> 60001
        }
    }
}
