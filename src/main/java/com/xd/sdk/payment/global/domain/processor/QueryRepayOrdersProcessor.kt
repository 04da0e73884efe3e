/*
 * Loads the refund list, maps it to UI repay items and, on the main thread, either reports success
 * at once when the list is empty or shows a repay dialog and turns its result into the callback. A
 * failure from the fetch or an error result from the dialog reaches the caller as XDGError code
 * 60001.
 */
package com.xd.sdk.payment.global.domain.processor

import android.app.Activity
import com.xd.intl.common.base.XDGError
import com.xd.sdk.common.utils.ioToMain
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.payment.callback.PaymentResultCallback
import com.xd.sdk.payment.global.data.repository.RepayOrderRepository
import com.xd.sdk.payment.global.model.RepayOrderItem
import com.xd.sdk.payment.global.model.RepayOrderResult
import com.xd.sdk.payment.global.model.toUiRepayOrderList
import com.xd.sdk.payment.global.ui.repay.RepayOrderDialogFragment
import io.reactivex.observers.DisposableSingleObserver

class QueryRepayOrdersProcessor(
    private val repayOrderRepository: RepayOrderRepository
) {

    /**
     * The callback only receives Unit on success, so the caller learns that the flow ended but not
     * whether a dialog was shown or a repayment made.
     */
    fun process(activity: Activity, callback: PaymentResultCallback<Any>) {
        repayOrderRepository.fetchRefundList()
            .map { it.toUiRepayOrderList() }
            .ioToMain()
            .subscribe(object : DisposableSingleObserver<List<RepayOrderItem>>() {
                override fun onSuccess(t: List<RepayOrderItem>) {
                    // With no items, no dialog is opened and the flow counts as a success.
                    if (t.isEmpty()) {
                        callback.onSuccess(Unit)
                        return
                    }
                    RepayOrderDialogFragment.show(activity, t) { result ->
                        when (result) {
                            // Having no orders to repay and finishing repayment end the flow in
                            // the same way.
                            RepayOrderResult.NoRepayOrders,
                            RepayOrderResult.RepayComplete -> {
                                callback.onSuccess(Unit)
                            }

                            is RepayOrderResult.Error -> {
                                callback.onError(
                                    XDGError(
                                        60001,
                                        result.message
                                    )
                                )
                            }
                        }
                    }
                }

                override fun onError(e: Throwable) {
                    // The log may print null here, while the error sent to the callback
                    // substitutes fixed text when the message is missing.
                    XDLogger.e("queryRepayOrders error: ${e.message}")
                    callback.onError(
                        XDGError(
                            60001,
                            e.message ?: "query repay orders error"
                        )
                    )
                }
            })
    }
}
