/*
 * Runs one Alipay payment for AlipayTaskImpl. It reads the order string from the launching intent
 * and calls PayTask.payV2 on an io thread. It then turns the outcome into a status and a map, and
 * sends them through SimpleLocalBroadcastManager under RECEIVER_NAME. Whether the payment returns
 * a map, the SDK throws, setup fails or the order is missing, the path ends by sending a broadcast
 * and finishing the activity.
 */
package com.xd.intl.payment.impl.alipay

import android.app.Activity
import android.os.Bundle

import com.alipay.sdk.app.PayTask
import com.xd.intl.common.base.AbstractSubscriber
import com.xd.intl.common.base.XDGError
import com.xd.intl.common.callback.CallbackStub
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.core.utils.SimpleLocalBroadcastManager
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.common.widget.TDSToastManager

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class AlipayTaskActivity : Activity() {

    private var orderInfoStr: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = intent
        // A null intent or a missing extra leaves orderInfoStr null, and an empty string is
        // treated the same way. Either case falls through to the failure broadcast at the end of
        // onCreate.
        orderInfoStr = intent?.getStringExtra(EXTRA_ORDER_INFO)
        // One map collects the fields for whichever broadcast is sent. The success path fills this
        // same instance through retMap.
        val resultMap = HashMap<String, Any?>()
        if (!orderInfoStr.isNullOrEmpty()) {
            try {
                val alipay: PayTask = PayTask(this)
                Observable.create(ObservableOnSubscribe<MutableMap<String, String>> {
                    try {
                        // payV2 blocks until the payment flow returns, which is why the stream is
                        // subscribed on Schedulers.io(). Its result map is emitted once, and then
                        // the stream completes.
                        it.onNext(alipay.payV2(orderInfoStr, true))
                        it.onComplete()
                    } catch (e: Throwable) {
                        // Any throwable from the SDK call becomes XDGError with code -1 and is
                        // delivered as the stream's error.
                        it.onError(XDGError(-1, e.message))
                    }
                })
                    .subscribeOn(Schedulers.io()) // runs the payment call on an io thread
                    .observeOn(AndroidSchedulers.mainThread()) // specifies the Scheduler on which an observer will observe this Observable
                    .subscribe(AbstractSubscriber<MutableMap<String, String>>(
                        object : CallbackStub<MutableMap<String, String>>() {
                            override fun onStart() {
                                super.onStart()
                                TDSToastManager.instance().showLoading(this@AlipayTaskActivity)
                            }

                            // The loading indicator shown in onStart is dismissed before either
                            // outcome is handled.
                            override fun onCallback(result: MutableMap<String, String>?, error: XDGError?) {
                                TDSToastManager.instance().dismiss()
                                // Any non-null map counts as a returned payment, even when its
                                // status is not a success. AlipayTaskImpl decides the outcome from
                                // resultStatusCode.
                                result?.let {
                                    // trust and use result callback as the final result
                                    val retMap = resultMap
                                    if (EnvHelper.isLogDebuggable()) {
                                        for (key in it.keys) {
                                            XDLogger.d("Alipay result log: key->$key, value->${it[key]}")
                                        }
                                    }
                                    try {
                                        // For example, {resultStatus=9000, memo=""} gives
                                        // resultStatusCode "9000" and msg "". A map with no
                                        // resultStatus gives "-1".
                                        retMap["resultStatusCode"] = it["resultStatus"] ?: "-1"
                                        // A non-empty memo becomes msg. Otherwise msg falls back
                                        // to the pay result's result entry, and to "" when that
                                        // is absent.
                                        retMap["msg"] = it["memo"]?.takeIf { it.isNotEmpty() }
                                            ?: it["result"]?.toString() ?: ""
                                    } catch (e: Exception) {
                                        XDLogger.e("parse alipay result map error: ${e.message}")
                                    }
                                    SimpleLocalBroadcastManager.getBroadCastManager(RECEIVER_NAME)
                                        .sendBroadcast(RESULT_ACTION_SUCCESS, retMap)
                                    this@AlipayTaskActivity.finish()
                                    return
                                }
                                // A null result, as when the stream errors, is reported as a
                                // failure carrying the error message.
                                resultMap["msg"] = "alipay V2 catch an error: ${error?.message ?: "unknown error"}"
                                SimpleLocalBroadcastManager.getBroadCastManager(RECEIVER_NAME)
                                    .sendBroadcast(RESULT_ACTION_FAILED, resultMap)
                                this@AlipayTaskActivity.finish()
                            }
                        }
                    )
                    )
            } catch (e: Throwable) {
                // This catches failures while creating PayTask or wiring the stream.
                val errorMsg = "start Alipay catch an error: ${e.message}"
                XDLogger.e(errorMsg)
                resultMap["resultStatus"] = "-1"
                resultMap["msg"] = errorMsg
                SimpleLocalBroadcastManager.getBroadCastManager(RECEIVER_NAME)
                    .sendBroadcast(RESULT_ACTION_FAILED, resultMap)
                finish()
            }
            // Returning here keeps the missing-order broadcast below from also being sent.
            return
        }
        resultMap["msg"] = "made a exception while start Alipay, the orderInfoStr is null"
        SimpleLocalBroadcastManager.getBroadCastManager(RECEIVER_NAME)
            .sendBroadcast(RESULT_ACTION_FAILED, resultMap)
        finish()
    }

    companion object {
        /**
         * These values are the status argument of sendBroadcast, and AlipayTaskImpl's receiver
         * matches on them.
         */
        const val RESULT_ACTION_SUCCESS = 1
        const val RESULT_ACTION_FAILED = -1

        const val EXTRA_ORDER_INFO = "extra_orderInfo"

        /**
         * This channel name is shared: the sender here and the receiver registered in
         * AlipayTaskImpl must both use it.
         */
        const val RECEIVER_NAME = "alipay_receiver"
    }
}
