/*
 * Runs one Alipay payment in its own activity. It reads the order string from the launching
 * intent, calls the Alipay SDK's blocking payV2 on an IO thread, and handles the outcome on the
 * main thread. Every path, including a missing order string or an exception during setup, sends a
 * broadcast on the RECEIVER_NAME channel and finishes the activity. The receiver that
 * AlipayTaskImpl registers before launching this activity turns that broadcast into a payment
 * callback, so the "msg" and "resultStatusCode" entries put into the result map are what the two
 * sides share.
 */
package com.xd.sdk.payment.impl.alipay

import android.app.Activity
import android.os.Bundle

import com.alipay.sdk.app.PayTask
import com.xd.intl.common.base.AbstractSubscriber
import com.xd.intl.common.base.XDGError
import com.xd.intl.common.callback.CallbackStub
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.core.utils.SimpleLocalBroadcastManager
import com.xd.sdk.core.widget.LoadingManager
import com.xd.sdk.core.widget.showLoading

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class AlipayTaskActivity : Activity() {

    companion object {
        /**
         * Intent extra key for the order string that is passed unchanged to payV2.
         */
        const val EXTRA_ORDER_INFO: String = "extra_orderInfo"
        /**
         * SUCCESS only means the SDK returned a result map, and that map may still hold a failed
         * or cancelled status.
         */
        const val RESULT_ACTION_SUCCESS: Int = 1
        const val RESULT_ACTION_FAILED: Int = -1
        const val RECEIVER_NAME: String = "alipay_receiver"
    }

    private var orderInfoStr: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val intent = intent
        orderInfoStr = intent?.getStringExtra(EXTRA_ORDER_INFO)

        val resultMap = HashMap<String, Any?>()
        // With no order string there is nothing to pay, so the failure is reported at once and the
        // SDK is never started.
        if (orderInfoStr.isNullOrEmpty()) {
            resultMap["msg"] = "made a exception while start Alipay, the orderInfoStr is null"
            SimpleLocalBroadcastManager.getBroadCastManager(RECEIVER_NAME)
                .sendBroadcast(RESULT_ACTION_FAILED, resultMap)
            finish()
            return
        }

        try {
            val alipay = PayTask(this)
            // payV2 blocks until the payment UI closes, so it runs on the IO scheduler. The result
            // is observed on the main thread, where the loading view and finish are used.
            Observable.create { emitter: ObservableEmitter<Map<String, String>> ->
                try {
                    val result = alipay.payV2(orderInfoStr, true)
                    emitter.onNext(result)
                    emitter.onComplete()
                } catch (e: Throwable) {
                    // A thrown SDK error reaches onCallback as a null result with this error,
                    // which sends it down the failure branch below.
                    val error = XDGError(60001, e.message)
                    emitter.onError(error)
                }
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(AbstractSubscriber(object : CallbackStub<Map<String, String>?>() {
                override fun onStart() {
                    super.onStart()
                    // The loading view shown when the subscription starts is dismissed first thing
                    // in onCallback.
                    this@AlipayTaskActivity.showLoading()
                }

                override fun onCallback(result: Map<String, String>?, xdgError: XDGError?) {
                    LoadingManager.dismissLoading()
                    result?.let { map ->
                        resultMap.let {
                            if (EnvHelper.isLogDebuggable()) {
                                for (key in map.keys) {
                                    XDLogger.d("Alipay result log: key->$key, value->${map[key]}")
                                }
                            }
                            try {
                                val resultStatusKey = "resultStatus"
                                // A missing status becomes "-1". AlipayTaskImpl does not match
                                // that value as a known status, so it is reported as a generic
                                // failure with the msg text.
                                val resultStatus = map[resultStatusKey] ?: "-1"
                                it["resultStatusCode"] = resultStatus
                                val memoKey = "memo"
                                // An empty memo falls back to the stored result text
                                it["msg"] = map[memoKey]?.takeIf { memo -> memo.isNotEmpty() }
                                    ?: map["result"] ?: ""
                            } catch (e: Exception) {
                                XDLogger.e("parse alipay result map error: ${e.message}")
                            }
                        }
                        SimpleLocalBroadcastManager.getBroadCastManager(RECEIVER_NAME)
                            .sendBroadcast(RESULT_ACTION_SUCCESS, resultMap)
                    } ?: run {
                        resultMap["msg"] = "alipay V2 catch an error: ${xdgError?.message ?: "unknown error"}"
                        SimpleLocalBroadcastManager.getBroadCastManager(RECEIVER_NAME)
                            .sendBroadcast(RESULT_ACTION_FAILED, resultMap)
                    }
                    finish()
                }
            }))
        } catch (e: Throwable) {
            // Covers failures while constructing PayTask or subscribing. The payment never ran, so
            // the failure broadcast is sent and the activity closes.
            XDLogger.e("start Alipay catch an error: ${e.message}")
            resultMap["resultStatus"] = "-1"
            resultMap["msg"] = "start Alipay catch an error: ${e.message}"
            SimpleLocalBroadcastManager.getBroadCastManager(RECEIVER_NAME)
                .sendBroadcast(RESULT_ACTION_FAILED, resultMap)
            finish()
        }
    }
}
