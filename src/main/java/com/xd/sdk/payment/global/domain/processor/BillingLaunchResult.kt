package com.xd.sdk.payment.global.domain.processor

import com.xd.sdk.payment.global.model.BillingException

/**
 * 拉起 Google Play 支付窗口的结果。
 *
 * [BillingPaymentProcessor] 只负责返回“是否成功拉起支付窗口”这一步的结果。
 */
sealed class BillingLaunchResult {

    /**
     * 已成功拉起支付窗口，等待 Google Play 的 purchase callback 返回真实支付状态。
     */
    object AwaitingPurchaseUpdate : BillingLaunchResult()

    /**
     * 支付窗口拉起失败。
     *
     * 典型原因包括 Activity 已经销毁或 Google Play 返回非 OK responseCode。
     */
    data class LaunchFailed(val billingException: BillingException) : BillingLaunchResult()
}
