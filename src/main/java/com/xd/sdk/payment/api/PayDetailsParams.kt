/*
 * Holds a Serializable set of payment details that is built step by step. A caller gets a Builder
 * from newBuilder, chains setters that each store one value and return the same builder, then
 * calls build, which copies the builder's current values into a new PayDetailsParams. Unset
 * strings stay null and payAmount stays 0.0. The builder can be reused, and each later build picks
 * up any changes made since.
 */
package com.xd.sdk.payment.api

import java.io.Serializable

class PayDetailsParams private constructor(
    val gameOrderId: String?,
    val productId: String?,
    val productName: String?,
    val payAmount: Double,
    val roleId: String?,
    val serverId: String?,
    val ext: String?,
) : Serializable {

    /**
     * Reads the builder's fields directly, which is why they are internal rather than private; the
     * new object keeps only the copied values, not the builder.
     */
    private constructor(builder: Builder) : this(
        builder.gameOrderId,
        builder.productId,
        builder.productName,
        builder.payAmount,
        builder.roleId,
        builder.serverId,
        builder.ext
    )

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }

    @Suppress("unused")
    class Builder {
        internal var gameOrderId: String? = null
        internal var productId: String? = null
        internal var productName: String? = null

        internal var payAmount: Double = 0.0

        internal var roleId: String? = null
        internal var serverId: String? = null
        internal var ext: String? = null

        fun setGameOrderId(gameOrderId: String?) = apply {
            this.gameOrderId = gameOrderId
        }

        fun setProductId(productId: String?) = apply {
            this.productId = productId
        }

        fun setPayAmount(payAmount: Double) = apply {
            this.payAmount = payAmount
        }

        fun setProductName(productName: String?) = apply {
            this.productName = productName
        }

        fun setRoleId(roleId: String?) = apply {
            this.roleId = roleId
        }

        fun setServerId(serverId: String?) = apply {
            this.serverId = serverId
        }

        fun setExt(ext: String?) = apply { this.ext = ext }

        fun build() = PayDetailsParams(this)
    }
}
