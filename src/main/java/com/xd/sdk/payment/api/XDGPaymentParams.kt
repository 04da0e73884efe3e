/*
 * Builds the parameter set passed to payment calls. The Builder collects nullable values through
 * chainable setters, and build turns them into an XDGPaymentParams whose strings are never null.
 * Missing values become empty strings, except a null or empty game order ID, which is replaced by
 * a random UUID.
 */
package com.xd.sdk.payment.api

import java.util.UUID

class XDGPaymentParams private constructor(
    val gameOrderId: String = "",
    val productId: String = "",
    val roleId: String = "",
    val serverId: String = "",
    val ext: String = "",
    val pendingPurchaseToken: String = ""
) {

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }

    @Suppress("unused")
    class Builder {
        private var gameOrderId: String? = null
        private var productId: String? = null
        private var productName: String? = null
        private var payAmount: Double = 0.0
        private var roleId: String? = null
        private var serverId: String? = null
        private var ext: String? = null
        private var pendingPurchaseToken: String? = null

        fun setGameOrderId(gameOrderId: String?) = apply {
            this.gameOrderId = gameOrderId
        }

        fun setProductId(productId: String?) = apply {
            this.productId = productId
        }

        fun setProductName(productName: String?) = apply {
            this.productName = productName
        }

        fun setPayAmount(payAmount: Double) = apply {
            this.payAmount = payAmount
        }

        fun setRoleId(roleId: String?) = apply {
            this.roleId = roleId
        }

        fun setServerId(serverId: String?) = apply {
            this.serverId = serverId
        }

        fun setExt(ext: String?) = apply { this.ext = ext }

        fun setPendingPurchaseToken(pendingPurchaseToken: String?) = apply {
            this.pendingPurchaseToken = pendingPurchaseToken
        }

        /**
         * Each call to build draws a fresh UUID when no order ID was set, so two builds from the
         * same builder without setGameOrderId yield different order IDs; a set value such as "A1"
         * passes through unchanged.
         */
        fun build(): XDGPaymentParams {
            return XDGPaymentParams(
                gameOrderId = if (gameOrderId.isNullOrEmpty()) {
                    UUID.randomUUID().toString()
                } else {
                    // The elvis is needed only for the type checker, because a mutable property is
                    // not smart-cast; isNullOrEmpty has already ruled out null here.
                    gameOrderId ?: ""
                },
                productId = productId ?: "",
                roleId = roleId ?: "",
                serverId = serverId ?: "",
                ext = ext ?: "",
                pendingPurchaseToken = pendingPurchaseToken ?: ""
            )
        }
    }
}
