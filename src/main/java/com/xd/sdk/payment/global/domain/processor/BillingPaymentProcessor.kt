/*
 * Turns one product, the current user and a business order id into Google Play billing flow
 * parameters and launches the purchase window, reducing the outcome to a BillingLaunchResult.
 * Non-OK response codes and stream errors both become LaunchFailed, so the returned Single reports
 * failure as a value rather than as an error.
 */
package com.xd.sdk.payment.global.domain.processor

import android.app.Activity

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.ProductDetails
import com.xd.intl.common.global.GlobalUserStore
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.payment.global.data.repository.BillingRepository
import com.xd.sdk.payment.global.internal.PaymentSession
import com.xd.sdk.payment.global.model.BillingException

import io.reactivex.Single

/**
 * 拉起 Google Play 官方支付窗口的处理器。
 *
 * 它负责把 [ProductDetails]、Activity、业务订单号、用户 id 等信息组装成
 * [BillingFlowParams]，并通过 [BillingRepository.launchBillingFlow] 拉起支付窗口。
 *
 * 注意：
 * - 这里只负责“拉起支付窗口”，不会判断支付是否成功；
 * - `obfuscatedAccountId` 使用当前用户 id，`obfuscatedProfileId` 使用业务订单号。
 */
class BillingPaymentProcessor(
    private val billingRepository: BillingRepository,
    private val isOfferPersonalized: Boolean = false
) {

    /**
     * 启动 Google Play Billing 支付流程。
     *
     * 执行步骤：
     * 1. 校验 Activity 是否仍然存活；
     * 2. 使用 productDetails 创建 [BillingFlowParams.ProductDetailsParams]；
     * 3. 设置个性化、用户 ID、订单 ID 等额外参数；
     * 4. 调用 [BillingRepository.launchBillingFlow] 拉起 Google Play 支付窗口；
     * 5. 将 Google 返回的 responseCode 转换为 [BillingLaunchResult]。
     *
     * @param session    贯穿支付生命周期的上下文（持有 Activity 弱引用）
     * @param productDetails 要支付的商品详情
     * @return 异步拉起操作的 Single，成功拉起后发射 BillingLaunchResult.AwaitingPurchaseUpdate
     */
    fun process(session: PaymentSession, productDetails: ProductDetails): Single<BillingLaunchResult> {
        // The session holds the Activity weakly; if it is gone, the repository is never called and
        // the Single emits LaunchFailed at once.
        val activity: Activity = session.activity
            ?: return Single.just(
                BillingLaunchResult.LaunchFailed(
                    BillingException.Unknown(-1, "启动购买失败：Activity 已销毁")
                )
            )

        val productBuilder = BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(productDetails)
        
        val builder = BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(productBuilder.build()))
            .setIsOfferPersonalized(isOfferPersonalized)  // 是否个性化优惠
        // The account id is set only for a logged-in user with a non-empty id; otherwise it is
        // left unset on the builder.
        GlobalUserStore.INSTANCE.getCurrentXDUser()?.let { user ->
            user.id?.takeIf { it.isNotEmpty() }?.let { id ->
                builder.setObfuscatedAccountId(id)
            }
        }
        // The business order id travels in the profile id field, which
        // HandlePendingPurchaseProcessor later requires to be non-empty before it picks up an
        // unacknowledged purchase.
        session.orderContext.orderId.takeIf { it.isNotEmpty() }?.let { orderId ->
            builder.setObfuscatedProfileId(orderId)
        }
        val params = builder.build()

        return billingRepository.launchBillingFlow(activity, params)
            .map { result ->
                if (result.responseCode != BillingClient.BillingResponseCode.OK) {
                    // Any code other than OK is logged and converted by BillingException.from
                    // together with Google's debug message.
                    XDLogger.i("launchBillingFlow failed, responseCode: ${result.responseCode}")
                    BillingLaunchResult.LaunchFailed(
                        BillingException.from(result.responseCode, result.debugMessage)
                    )
                } else {
                    BillingLaunchResult.AwaitingPurchaseUpdate
                }
            }
            .onErrorReturn { throwable ->
                XDLogger.e("launchBillingFlow error: ${throwable.message}")
                // A BillingException from the repository passes through unchanged, and any other
                // throwable is wrapped in Unknown with code -1 and its message or a fallback text,
                // so upstream failures never reach the subscriber's onError.
                BillingLaunchResult.LaunchFailed(
                    throwable as? BillingException
                        ?: BillingException.Unknown(-1, throwable.message ?: "unknown error")
                )
            }
    }
}
