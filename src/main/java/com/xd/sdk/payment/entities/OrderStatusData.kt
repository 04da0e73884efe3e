/*
 * Maps a numeric order status to three checks: success is 0, failure is 3 and cancel is 4. Any
 * other code matches none of them.
 */
package com.xd.sdk.payment.entities

data class OrderStatusData(
    val orderStatus: Int
) {
    // 是否支付成功
    val isSuccess: Boolean
        get() = orderStatus == 0

    // 是否支付失败
    val isFailure: Boolean
        get() = orderStatus == 3

    // 是否已取消支付
    val isCancel: Boolean
        get() = orderStatus == 4
}
