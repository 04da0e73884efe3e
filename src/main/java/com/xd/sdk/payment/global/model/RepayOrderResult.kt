/*
 * Outcome of repay processing: error with code and message, no orders, or done.
 */
package com.xd.sdk.payment.global.model

sealed interface RepayOrderResult {

    data class Error(val code: Int, val message: String) : RepayOrderResult

    object NoRepayOrders : RepayOrderResult

    object RepayComplete : RepayOrderResult
}
