/*
 * Starts an Alipay payment by launching AlipayTaskActivity, then turns the broadcast that activity
 * sends back into a LegacyPaymentCallback result. The receiver is registered before the activity
 * starts, because the activity can broadcast and finish right away, for example when the order
 * string is empty. Statuses carried on the success action are mapped to the callback codes below.
 * Any other action, or an unrecognised status, is reported with code 60001 and the activity's msg
 * text.
 */
package com.xd.sdk.payment.impl.alipay

import android.app.Activity
import android.content.Intent

import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.SimpleLocalBroadcastManager
import com.xd.sdk.payment.api.AbsPayTask
import com.xd.sdk.payment.callback.LegacyPaymentCallback
import com.xd.intl.payment.wallet.XDGPaymentResult as LegacyPaymentResult

class AlipayTaskImpl : AbsPayTask() {

    override fun goRealPay(
        activity: Activity,
        orderStr: String?,
        defaultCallback: LegacyPaymentCallback<Any?>?
    ) {
        val receiverName = AlipayTaskActivity.RECEIVER_NAME
        val resultReceiver = SimpleLocalBroadcastManager.getBroadCastManager(receiverName)
        // Called before registerReceiver so that a receiver from an earlier call on this shared
        // channel is replaced instead of kept.
        resultReceiver.unRegisterReceiver()
        resultReceiver.registerReceiver { action: Int, resultMap: Map<*, *>? ->
            val msgKey = "msg"
            // A null map or a non-String msg throws here and is caught, so msg becomes "" instead
            // of the exception escaping the receiver.
            val msg = try {
                resultMap!![msgKey] as String?
            } catch (e: Exception) {
                XDLogger.e(e.message)
                ""
            }

            when (action) {
                AlipayTaskActivity.RESULT_ACTION_SUCCESS -> {
                    val resultStatusCodeKey = "resultStatusCode"
                    // resultStatusCode is the resultStatus that AlipayTaskActivity copied. A
                    // failed lookup yields "-1", which falls into the else branch below.
                    val resultCode = try {
                        resultMap!![resultStatusCodeKey] as String?
                    } catch (e: Exception) {
                        XDLogger.e(e.message)
                        "-1"
                    }
                    // Example: resultStatusCode "6001" gives LegacyPaymentResult(60010, "用户取消"). A
                    // status such as "4000" reaches else and passes the memo-derived msg with
                    // 60001.
                    when (resultCode) {
                        "9000" -> {
                            /* 判断resultStatus 为9000则代表支付成功 */
                            defaultCallback?.onPaymentCallbackReal(
                                LegacyPaymentResult(60000, null),
                                purchaseEventParametersBean
                            )
                        }
                        "6001" -> {
                            /* 用户取消支付 */
                            defaultCallback?.onPaymentCallbackReal(
                                LegacyPaymentResult(60010, "用户取消"),
                                purchaseEventParametersBean
                            )
                        }
                        "6002" -> {
                            /* 网络连接出错 */
                            defaultCallback?.onPaymentCallbackReal(
                                LegacyPaymentResult(60040, "网络错误"),
                                purchaseEventParametersBean
                            )
                        }
                        else -> {
                            defaultCallback?.onPaymentCallbackReal(
                                LegacyPaymentResult(60001, msg),
                                purchaseEventParametersBean
                            )
                        }
                    }
                }
                else -> {
                    defaultCallback?.onPaymentCallbackReal(
                        LegacyPaymentResult(60001, msg),
                        purchaseEventParametersBean
                    )
                }
            }
        }

        val intent = Intent(activity, AlipayTaskActivity::class.java)
        intent.putExtra(AlipayTaskActivity.EXTRA_ORDER_INFO, orderStr)
        activity.startActivity(intent)
    }

    override fun getPayChannelType(): Int {
        // Fixed channel identifier returned to AbsPayTask; the WeChat task returns 3.
        return 4
    }

    override fun getPayChannelName(): String {
        return "Alipay"
    }
}
