@file:JvmName("RepayOrderItemKt")

package com.xd.sdk.payment.global.model

/**
 * Keeps items with supplyStatus 1; the last item with platform 1 is put first instead.
 */
fun List<RepayOrderItem>.toUiRepayOrderList(): List<RepayOrderItem> {
    // Only the last platform-1 item is kept, and its supplyStatus is ignored. Earlier platform-1
    // items are dropped.
    var repayForCrazyList: RepayOrderItem? = null
    return this.filterTo(ArrayList()) {
        when (it.platform) {
            1 -> {
                repayForCrazyList = it
                return@filterTo false
            }
            else -> {
                return@filterTo it.supplyStatus == 1
            }
        }
    }.apply {
        repayForCrazyList?.apply {
            // Example: [A(platform 0, status 1), B(platform 1), C(platform 0, status 0),
            // D(platform 1)] becomes [D, A].
            add(0, this)
        }
    }
}
