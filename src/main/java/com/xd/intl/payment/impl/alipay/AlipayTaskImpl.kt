/*
 * Starts an Alipay payment by registering a receiver under AlipayTaskActivity.RECEIVER_NAME and
 * then launching AlipayTaskActivity with the order string. Registering comes first so that the
 * activity's broadcast has a listener. The broadcast status and map are turned into an
 * XDGPaymentResult, which is passed with purchaseEventParametersBean to the callback.
 */
package com.xd.intl.payment.impl.alipay

import android.app.Activity
import android.content.Intent

import com.xd.sdk.core.utils.SimpleLocalBroadcastManager
import com.xd.intl.common.utils.XDLogger
import com.xd.sdk.payment.api.AbsPayTask
import com.xd.sdk.payment.callback.LegacyPaymentCallback
import com.xd.intl.payment.wallet.XDGPaymentResult

/**
 * Description: Alipay implementation of the payment task
 */
class AlipayTaskImpl : AbsPayTask() {
    override fun getPayChannelType(): Int = 4
    override fun getPayChannelName(): String = "Alipay"

    override fun goRealPay(activity: Activity, orderInfoStr: String?, callback: LegacyPaymentCallback<Any>?) {
        SimpleLocalBroadcastManager.getBroadCastManager(AlipayTaskActivity.RECEIVER_NAME).apply {
            // Unregistering runs before registerReceiver on every goRealPay call.
            unRegisterReceiver()
            registerReceiver { status, map ->
                val resultMsg = try {
                    // A msg value that is not a String is logged and replaced by "". A missing msg
                    // stays null.
                    map["msg"] as String?
                } catch (e: Exception) {
                    XDLogger.e(e.message)
                    ""
                }
                // Only RESULT_ACTION_SUCCESS is inspected further. Any other status becomes result
                // code -1 with the sender's msg.
                when (status) {
                    AlipayTaskActivity.RESULT_ACTION_SUCCESS -> {
                        val responseCode = try {
                            // A non-String value is logged and becomes "-1", which lands in the
                            // else branch below.
                            map["resultStatusCode"] as String?
                        } catch (e: Exception) {
                            XDLogger.e(e.message)
                            "-1"
                        }
                        // Codes 9000, 6001 and 6002 map to result codes 0, 1 and -2 with fixed
                        // messages. Any other code, null included, gives -1 with msg. For example,
                        // "4000" with msg "x" yields XDGPaymentResult(-1, "x").
                        when (responseCode) {
                            "9000" -> callback?.onPaymentCallbackReal(
                                XDGPaymentResult(
                                    0,
                                    null
                                ), purchaseEventParametersBean
                            )
                            "6001" -> callback?.onPaymentCallbackReal(
                                XDGPaymentResult(
                                    1,
                                    "用户取消"
                                ), purchaseEventParametersBean
                            )
                            "6002" -> callback?.onPaymentCallbackReal(
                                XDGPaymentResult(
                                    -2,
                                    "网络错误"
                                ), purchaseEventParametersBean
                            )
                            else -> callback?.onPaymentCallbackReal(
                                XDGPaymentResult(
                                    -1,
                                    resultMsg
                                ), purchaseEventParametersBean
                            )
                        }

                    }
                    else -> callback?.onPaymentCallbackReal(
                        XDGPaymentResult(
                            -1,
                            resultMsg
                        ), purchaseEventParametersBean
                    )
                }


            }
        }

        Intent(activity, AlipayTaskActivity::class.java).apply {
            // A null orderInfoStr is still put in the extra. The activity then reports failure
            // back through this receiver.
            putExtra(AlipayTaskActivity.EXTRA_ORDER_INFO, orderInfoStr)
        }.also {
            activity.startActivity(it)
        }
    }
}
