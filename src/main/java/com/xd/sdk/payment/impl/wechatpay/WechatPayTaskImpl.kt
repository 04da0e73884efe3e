/*
 * Starts a WeChat Pay payment from a URL-encoded order string and reports the outcome through a
 * LegacyPaymentCallback. goRealPay checks the configured app id and the order string, registers a
 * receiver on WX_BROAD_CAST_NAME, then builds a PayReq from the order string and sends it through
 * the WeChat SDK. Immediate problems are reported at once: missing config or order, WeChat not
 * installed, sendReq not returning true, or an exception. The real result arrives later from
 * WXPayEntryActivity as a broadcast, which the receiver maps to callback codes.
 */
package com.xd.sdk.payment.impl.wechatpay

import android.app.Activity

import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.xd.intl.common.utils.XDConfigManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.core.utils.SimpleLocalBroadcastManager
import com.xd.sdk.payment.api.AbsPayTask
import com.xd.sdk.payment.callback.LegacyPaymentCallback
import com.xd.intl.payment.wallet.XDGPaymentResult as LegacyPaymentResult

import java.net.URLDecoder

class WechatPayTaskImpl : AbsPayTask() {

    /**
     * Created on the first payment and kept for this task instance, so later payments reuse the
     * API object made with the first app id.
     */
    private var wxApi: IWXAPI? = null

    /**
     * Builds a PayReq from a query-style string. For example, "appid=wx1&prepayid=p2&sign=s"
     * decodes to appId "wx1", prepayId "p2" and sign "s". Keys missing from the string leave the
     * matching fields null.
     */
    private fun parseOrderInfoStr(orderInfoStr: String): PayReq {
        val payReq = PayReq()
        val nameValueMap = HashMap<String, String?>()
        for (pair in orderInfoStr.split("&")) {
            try {
                // A pair with no "=" makes nameValue[1] throw, and a bad escape makes decode
                // throw; either way only that pair is logged and skipped. A repeated name
                // overwrites the earlier value.
                val nameValue = pair.split("=")
                val name = URLDecoder.decode(nameValue[0], "UTF-8")
                val value = URLDecoder.decode(nameValue[1], "UTF-8")
                nameValueMap[name] = value
            } catch (e: Exception) {
                XDLogger.e("parseOrderInfoStr error: ${e.message}")
            }
        }

        try {
            payReq.appId = nameValueMap["appid"]
            payReq.partnerId = nameValueMap["partnerid"]
            payReq.prepayId = nameValueMap["prepayid"]
            payReq.packageValue = nameValueMap["package"]
            payReq.nonceStr = nameValueMap["noncestr"]
            payReq.timeStamp = nameValueMap["timestamp"]
            payReq.sign = nameValueMap["sign"]
            if (EnvHelper.isLogDebuggable()) {
                XDLogger.d(
                    "payreq params: appId=${payReq.appId}, partnerId=${payReq.partnerId}, prepayId=${payReq.prepayId}, packageValue=${payReq.packageValue}, nonceStr=${payReq.nonceStr}, timeStamp=${payReq.timeStamp}, sign=${payReq.sign}"
                )
            }
        } catch (e: Exception) {
            XDLogger.e("parseOrderInfoStr generate request error: ${e.message}")
        }
        return payReq
    }

    override fun goRealPay(
        activity: Activity,
        orderStr: String?,
        defaultCallback: LegacyPaymentCallback<Any?>?
    ) {
        val appID = XDConfigManager.getInstance().xdConfig?.weChatConfig?.appId
        // Checked before the receiver is registered, so these early failures leave any existing
        // receiver on the channel untouched.
        if (appID.isNullOrEmpty()) {
            defaultCallback?.onPaymentCallbackReal(
                LegacyPaymentResult(
                    60020,
                    "the wx_app_id is null or empty, please check your XDConfig.json file"
                ),
                purchaseEventParametersBean
            )
            return
        }

        if (orderStr.isNullOrEmpty()) {
            defaultCallback?.onPaymentCallbackReal(
                LegacyPaymentResult(
                    60001,
                    "made a exception while start WechatPay, the orderInfoStr is null or empty"
                ),
                purchaseEventParametersBean
            )
            return
        }

        val receiverName = WXPayEntryActivity.WX_BROAD_CAST_NAME
        val resultReceiver = SimpleLocalBroadcastManager.getBroadCastManager(receiverName)
        // Called before registerReceiver so that a receiver from an earlier payment on the shared
        // WeChat channel is replaced instead of kept.
        resultReceiver.unRegisterReceiver()
        resultReceiver.registerReceiver { action: Int, resultMap: Map<*, *>? ->
            val msgKey = "msg"
            val msg = try {
                // as? makes a non-String msg null, while a null map still throws here and is
                // caught, which yields "".
                resultMap!![msgKey] as? String
            } catch (e: Exception) {
                XDLogger.e(e.message)
                ""
            }

            // WXPayEntryActivity has already decoded the outcome, so the action alone picks the
            // code. Only the failure branch carries msg, which holds WeChat's errStr.
            when (action) {
                WXPayEntryActivity.RESULT_ACTION_SUCCESS -> {
                    defaultCallback?.onPaymentCallbackReal(
                        LegacyPaymentResult(60000, null),
                        purchaseEventParametersBean
                    )
                }
                WXPayEntryActivity.RESULT_ACTION_CANCEL -> {
                    defaultCallback?.onPaymentCallbackReal(
                        LegacyPaymentResult(60010, "user cancel"),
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

        try {
            // registerApp runs only when the API object is first created.
            if (wxApi == null) {
                wxApi = WXAPIFactory.createWXAPI(activity, appID, true)
                wxApi?.registerApp(appID)
            }

            // Comparing with false lets a null wxApi skip this check. sendReq is then not called
            // and response is null, which the check below reports as a failure.
            if (wxApi?.isWXAppInstalled == false) {
                defaultCallback?.onPaymentCallbackReal(
                    LegacyPaymentResult(60001, "WeChat not installed"),
                    purchaseEventParametersBean
                )
                return
            }

            val response = wxApi?.sendReq(parseOrderInfoStr(orderStr))
            // Both false and null are reported here. When sendReq returns true, the callback is
            // left to the receiver registered above.
            if (response != true) {
                defaultCallback?.onPaymentCallbackReal(
                    LegacyPaymentResult(
                        60001,
                        "WechatPay send request return false"
                    ),
                    purchaseEventParametersBean
                )
            }
        } catch (e: Throwable) {
            // Catches failures from creating the API, checking installation or sending, and
            // reports them with the exception message under 60001.
            XDLogger.e("wxApi sendReq fail: ${e.message}")
            defaultCallback?.onPaymentCallbackReal(
                LegacyPaymentResult(60001, e.message),
                purchaseEventParametersBean
            )
        }
    }

    override fun getPayChannelType(): Int {
        // Fixed channel identifier, alongside 4 for the Alipay task.
        return 3
    }

    override fun getPayChannelName(): String {
        return "WeChatPay"
    }
}
