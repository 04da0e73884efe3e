/*
 * Carries the order data for one billing purchase, built either from game payment parameters or
 * from a repay order. Fields are fixed except orderId and promotion, which are mutable.
 */
package com.xd.sdk.payment.global.internal

import com.xd.sdk.payment.api.XDGPaymentParams
import com.xd.sdk.payment.global.model.RepayOrderItem

data class BillingOrderContext(
    val gameOrderId: String,
    val productId: String,
    val roleId: String,
    val serverId: String,
    val ext: String,
    val orderType: Int,
    val subOrderType: Int,
    val isReplenishment: Boolean,
    val pendingPurchaseToken: String? = null,
    var orderId: String = "",
    var promotion: Boolean = false
) {
    companion object {
        /**
         * Missing string parameters become empty strings, while pendingPurchaseToken keeps a null.
         */
        fun fromPaymentParams(
            params: XDGPaymentParams,
            orderType: Int = 0,
            subOrderType: Int = 0,
            isReplenishment: Boolean = false
        ): BillingOrderContext {
            return BillingOrderContext(
                gameOrderId = params.gameOrderId.orEmpty(),
                productId = params.productId.orEmpty(),
                roleId = params.roleId.orEmpty(),
                serverId = params.serverId.orEmpty(),
                ext = params.ext.orEmpty(),
                orderType = orderType,
                subOrderType = subOrderType,
                isReplenishment = isReplenishment,
                pendingPurchaseToken = params.pendingPurchaseToken
            )
        }

        /**
         * A repay order keeps only its product and trade number, with orderType 1 and no game,
         * role, server or ext data.
         */
        fun fromRepayOrder(repayOrder: RepayOrderItem): BillingOrderContext {
            return BillingOrderContext(
                gameOrderId = "",
                productId = repayOrder.productId,
                roleId = "",
                serverId = "",
                ext = "",
                orderType = 1,
                subOrderType = 0,
                isReplenishment = false,
                orderId = repayOrder.tradeNo
            )
        }
    }
}
