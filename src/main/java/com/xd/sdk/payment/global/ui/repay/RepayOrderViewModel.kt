/*
 * Drives a screen listing orders awaiting repayment. It re-fetches the list from the repository on
 * a timer, publishes the latest list as state and one-shot outcomes as events, and runs a
 * repayment for a chosen order through the billing manager. Callers subscribe to observeViewState
 * and observeEvent, call start to begin polling, and call dispose when the screen goes away; start
 * may be called again afterwards. While a repayment is in flight, polling is stopped and fetch
 * results are dropped so the list is not overwritten mid-payment.
 */
package com.xd.sdk.payment.global.ui.repay

import android.app.Activity

import com.xd.intl.common.base.XDGError
import com.xd.sdk.common.net.NetworkError
import com.xd.sdk.common.net.NetworkObserver
import com.xd.sdk.common.utils.ioToMain
import com.xd.sdk.core.utils.ActivityUtils
import com.xd.sdk.payment.analytics.PaymentLogTrace
import com.xd.sdk.payment.analytics.PaymentLogger
import com.xd.sdk.payment.callback.PaymentResultCallback
import com.xd.sdk.payment.global.BillingPaymentManager
import com.xd.sdk.payment.global.data.repository.RepayOrderRepository
import com.xd.sdk.payment.global.data.repository.RepayOrderRepositoryImpl
import com.xd.sdk.payment.global.internal.BillingOrderContext
import com.xd.sdk.payment.global.model.RepayOrderItem
import com.xd.sdk.payment.global.model.RepayOrderResult
import com.xd.sdk.payment.global.model.toUiRepayOrderList

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

import java.util.concurrent.TimeUnit

/**
 * 补单场景 ViewModel。
 *
 * 说明：
 * 1. 负责列表轮询与控制事件分发；
 * 2. 在页面释放时统一取消轮询。
 */
class RepayOrderViewModel(
    private val repayOrderRepository: RepayOrderRepository = RepayOrderRepositoryImpl(),
    initialRepayOrderList: List<RepayOrderItem>
) {

    companion object {
        /** 轮询间隔（秒） */
        private const val POLLING_INTERVAL_SECONDS = 6L
    }

    /**
     * Replays the latest state to each new subscriber and starts as a list of the constructor's
     * items with no refresh error.
     */
    private val stateSubject = BehaviorSubject.createDefault<RepayOrderContract.RepayOrderViewState>(
        RepayOrderContract.RepayOrderViewState.RefundList(initialRepayOrderList)
    )
    /**
     * Emits finish and repay-error events only to observers already subscribed when they are sent.
     */
    private val eventSubject = PublishSubject.create<RepayOrderContract.RepayOrderEvent>()

    /**
     * Holds the polling timer and any in-flight list request so dispose() can cancel them
     * together; clear() leaves it usable for a later start().
     */
    private val disposables = CompositeDisposable()
    /**
     * The running timer, or null when polling is stopped.
     */
    private var pollingDisposable: Disposable? = null
    /**
     * While true, startPollingIfNeeded does nothing, so late request callbacks cannot restart
     * polling after dispose().
     */
    private var isDisposed = false
    /**
     * True from repayProduct until its success or failure handling runs; fetch results arriving
     * meanwhile are ignored.
     */
    private var isRepaying = false

    fun observeViewState(): Observable<RepayOrderContract.RepayOrderViewState> = stateSubject.hide()

    fun observeEvent(): Observable<RepayOrderContract.RepayOrderEvent> = eventSubject.hide()

    fun start() {
        isDisposed = false
        startPollingIfNeeded()
    }

    /**
     * Both actions run the same fetch; PollingRefresh comes from the timer and RefreshAfterRepay
     * from a successful repayment.
     */
    fun dispatch(action: RepayOrderContract.RepayOrderAction) {
        when (action) {
            RepayOrderContract.RepayOrderAction.RefreshAfterRepay -> {
                fetchRefundList()
            }

            RepayOrderContract.RepayOrderAction.PollingRefresh -> {
                fetchRefundList()
            }
        }
    }

    fun repayProduct(activity: Activity?, repayOrder: RepayOrderItem) {
        // No timer-driven fetch may run during payment; onRepayFailed or the follow-up refresh
        // restarts polling.
        stopPolling()
        isRepaying = true
        // Snapshots the shown items so a failure can restore them, clearing any refresh-error flag
        // first; a non-list state gives an empty snapshot.
        val currentList = when (val state = stateSubject.value) {
            is RepayOrderContract.RepayOrderViewState.RefundList -> {
                if (state.showRefreshError) {
                    stateSubject.onNext(state.copy(showRefreshError = false))
                }
                state.items
            }

            else -> emptyList()
        }
        // A missing or finishing activity fails at once with 60001, which also clears isRepaying
        // and resumes polling.
        if (activity == null || ActivityUtils.isActivityNotAlive(activity)) {
            onRepayFailed(currentList, 60001, "init activity is Finished, can't handle payment")
            return
        }
        val orderContext = BillingOrderContext.fromRepayOrder(repayOrder)
        val trace = PaymentLogTrace.googleRepay(repayOrder.productId.orEmpty())
        PaymentLogger.repayStart(trace)
        BillingPaymentManager.startPaymentProcess(
            activity,
            orderContext,
            trace,
            object : PaymentResultCallback<Any> {
                override fun onError(error: XDGError) {
                    onRepayFailed(currentList, error.code, error.message)
                }

                override fun onSuccess(data: Any) {
                    isRepaying = false
                    // The callback works on the snapshot taken when repayment began: the paid
                    // order is removed at once, then an immediate refresh fetches the server list
                    // and restarts polling.
                    val deliveredList = markRepayingItemSupplying(currentList, repayOrder.tradeNo)
                    stateSubject.onNext(
                        RepayOrderContract.RepayOrderViewState.RefundList(items = deliveredList, showRefreshError = false)
                    )
                    dispatch(RepayOrderContract.RepayOrderAction.RefreshAfterRepay)
                }
            }
        )
    }

    fun dispose() {
        isDisposed = true
        stopPolling()
        // Disposes the timer and any pending request.
        disposables.clear()
    }

    /**
     * An empty response, or one whose mapped list is empty, finishes the screen with RepayComplete
     * without restarting polling; otherwise the list is published. On failure the items are kept
     * and only showRefreshError is raised.
     */
    private fun fetchRefundList() {
        val observer = object : NetworkObserver<List<RepayOrderItem>>() {
            override fun onRequestSuccess(data: List<RepayOrderItem>) {
                if (isRepaying) {
                    return
                }
                if (data.isEmpty()) {
                    eventSubject.onNext(RepayOrderContract.RepayOrderEvent.Finish(RepayOrderResult.RepayComplete))
                    return
                }
                val items = data.toUiRepayOrderList()
                if (items.isEmpty()) {
                    eventSubject.onNext(RepayOrderContract.RepayOrderEvent.Finish(RepayOrderResult.RepayComplete))
                    return
                }
                stateSubject.onNext(RepayOrderContract.RepayOrderViewState.RefundList(items = items, showRefreshError = false))
                // A no-op while the timer runs; after a repayment, where polling was stopped, it
                // starts the timer again.
                startPollingIfNeeded()
            }

            override fun onRequestFailure(networkError: NetworkError) {
                if (isRepaying) {
                    return
                }
                (stateSubject.value as? RepayOrderContract.RepayOrderViewState.RefundList)?.let { state ->
                    stateSubject.onNext(state.copy(showRefreshError = true))
                }
                startPollingIfNeeded()
            }
        }
        // doOnSubscribe registers the request so dispose() cancels it; doFinally uses delete(),
        // which drops it without disposing, so finished requests do not accumulate.
        var requestDisposable: Disposable? = null
        repayOrderRepository.fetchRefundList()
            .ioToMain()
            .doOnSubscribe { disposable ->
                requestDisposable = disposable
                disposables.add(disposable)
            }
            .doFinally { requestDisposable?.let { disposables.delete(it) } }
            .subscribe(observer)
    }

    private fun startPollingIfNeeded() {
        if (isDisposed) {
            return
        }
        // A live timer is kept rather than duplicated.
        if (pollingDisposable != null && pollingDisposable?.isDisposed == false) {
            return
        }
        // The first tick comes after 1 second, then one every 6 seconds; a timer error stops
        // polling.
        pollingDisposable = Observable.interval(1, POLLING_INTERVAL_SECONDS, TimeUnit.SECONDS)
            .subscribe(
                {
                    dispatch(RepayOrderContract.RepayOrderAction.PollingRefresh)
                },
                {
                    stopPolling()
                }
            )
            .also { disposables.add(it) }
    }

    private fun stopPolling() {
        // remove() disposes the timer; nulling the field lets the next start create a new one.
        pollingDisposable?.let { disposables.remove(it) }
        pollingDisposable = null
    }

    private fun onRepayFailed(items: List<RepayOrderItem>, code: Int, message: String?) {
        isRepaying = false
        stateSubject.onNext(RepayOrderContract.RepayOrderViewState.RefundList(items, showRefreshError = false))
        eventSubject.onNext(
            RepayOrderContract.RepayOrderEvent.ShowRepayError(code, message)
        )
        startPollingIfNeeded()
    }

    /**
     * Sets the matching tradeNo to status 5, then keeps only items not at 5, so items already at 5
     * are dropped too. Example: A(1), B(5), C(1) with tradeNo A gives [C].
     */
    private fun markRepayingItemSupplying(items: List<RepayOrderItem>, tradeNo: String): List<RepayOrderItem> {
        val deliveredItems = mutableListOf<RepayOrderItem>()
        items.forEach { item ->
            val updatedItem = if (item.tradeNo == tradeNo) {
                item.copy(supplyStatus = 5)
            } else {
                item
            }
            if (updatedItem.supplyStatus != 5) {
                deliveredItems.add(updatedItem)
            }
        }
        return deliveredItems
    }
}
