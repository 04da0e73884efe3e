/*
 * Declares the repay order contract types: one view state holding the refund list and a
 * refresh-error flag, two refresh actions, and one-off events to finish with a result or report a
 * repay error code with an optional message.
 */
package com.xd.sdk.payment.global.ui.repay

import com.xd.sdk.payment.global.model.RepayOrderItem
import com.xd.sdk.payment.global.model.RepayOrderResult

object RepayOrderContract {
    sealed interface RepayOrderViewState {
        data class RefundList(
            val items: List<RepayOrderItem>,
            val showRefreshError: Boolean = false
        ) : RepayOrderViewState
    }

    sealed interface RepayOrderAction {
        object PollingRefresh : RepayOrderAction
        object RefreshAfterRepay : RepayOrderAction
    }

    sealed interface RepayOrderEvent {
        data class Finish(val result: RepayOrderResult) : RepayOrderEvent
        data class ShowRepayError(val code: Int, val message: String?) : RepayOrderEvent
    }
}
