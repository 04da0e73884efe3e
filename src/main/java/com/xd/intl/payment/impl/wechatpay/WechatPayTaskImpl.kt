/*
 * Starts a WeChat Pay payment from an order string and reports the outcome through the payment
 * callback. goRealPay checks the configured app id and the order string, then registers a receiver
 * on the "broad_cast_wechat" broadcast channel. It creates the IWXAPI once and sends it a PayReq
 * built by parseOrderInfoStr. The final result arrives later through that receiver, while failures
 * before or during sending are reported directly.
 */
package com.xd.intl.payment.impl.wechatpay

import android.app.Activity
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.core.utils.SimpleLocalBroadcastManager
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.utils.XDLogger
import com.xd.sdk.payment.api.AbsPayTask
import com.xd.sdk.payment.callback.LegacyPaymentCallback
import com.xd.intl.payment.wallet.XDGPaymentResult
import java.net.URLDecoder
import java.util.HashMap

class WechatPayTaskImpl : AbsPayTask() {

    private var wxApi: IWXAPI? = null

    /**
     * Splits on '&', then splits each pair on '=' and URL-decodes both sides as UTF-8, so
     * "appid=a%20b&sign=x" gives appid "a b" and sign "x". A pair that throws is logged and
     * skipped, and a missing key leaves its PayReq field null, so a request is always returned.
     */
    private fun parseOrderInfoStr(orderInfoStr: String): PayReq {
        val payReq = PayReq()
        val params = HashMap<String, String>()

        val paramArray = orderInfoStr.split("&")
        for (paramStr in paramArray) {
            try {
                val param = paramStr.split("=")
                val key = URLDecoder.decode(param[0], "UTF-8")
                val value = URLDecoder.decode(param[1], "UTF-8")
                params[key] = value
            } catch (e: Exception) {
                XDLogger.e("parseOrderInfoStr error: " + e.message)
            }
        }

        try {
            payReq.appId = params["appid"] as? String
            payReq.partnerId = params["partnerid"] as? String
            payReq.prepayId = params["prepayid"] as? String
            payReq.packageValue = params["package"] as? String
            payReq.nonceStr = params["noncestr"] as? String
            payReq.timeStamp = params["timestamp"] as? String
            payReq.sign = params["sign"] as? String
            if (EnvHelper.isLogDebuggable()){
                XDLogger.d("payreq params: appId=${payReq.appId}, partnerId=${payReq.partnerId}, prepayId=${payReq.prepayId}, " +
                        "packageValue=${payReq.packageValue}, nonceStr=${payReq.nonceStr}, timeStamp=${payReq.timeStamp}, sign=${payReq.sign}")
            }
        } catch (e: Exception) {
            XDLogger.e("parseOrderInfoStr generate request error: " + e.message)
        }
        return payReq
    }

    /**
     * 微信支付，适配code，传ResultCode
     */
    override fun goRealPay(
        activity: Activity,
        orderInfoStr: String?,
        paymentCallback: LegacyPaymentCallback<Any>?
    ) {
        val weChatAppId = XDConfigManager.getInstance().xdConfig?.weChatConfig?.appId
        if (weChatAppId.isNullOrEmpty()) {
            paymentCallback?.onPaymentCallbackReal(
                XDGPaymentResult(
                    -1,
                    "the wx_app_id is null or empty, please check your XDConfig.json file"
                ),
                purchaseEventParametersBean
            )
            return
        }

        if (orderInfoStr.isNullOrEmpty()) {
            paymentCallback?.onPaymentCallbackReal(
                XDGPaymentResult(
                    -1,
                    "made a exception while start WechatPay, the orderInfoStr is null or empty"
                ),
                purchaseEventParametersBean
            )
            return
        }

        SimpleLocalBroadcastManager.getBroadCastManager("broad_cast_wechat").apply {
            // Any earlier receiver is removed first, so only this call's callback stays registered
            // on the channel.
            unRegisterReceiver()
            registerReceiver { resultCode, params ->
                val msg = try {
                    params["msg"] as? String
                } catch (e: Exception) {
                    XDLogger.e(e.message)
                    ""
                }
                // -2: user canceled, 1: payment completed
                when (resultCode) {
                    // Incoming code 1 becomes result code 0 with no message, -2 becomes result
                    // code 1 with "user cancel", and anything else becomes -1.
                    1 -> paymentCallback?.onPaymentCallbackReal(XDGPaymentResult(0, null), purchaseEventParametersBean)
                    -2 -> {
                        paymentCallback?.onPaymentCallbackReal(XDGPaymentResult(1, "user cancel"),purchaseEventParametersBean)
                    }
                    else -> paymentCallback?.onPaymentCallbackReal(XDGPaymentResult(-1, msg), purchaseEventParametersBean)
                }
            }
        }

        try {
            // The API is created and registered once per task instance, so later calls reuse it
            // with the app id from the first call.
            if (wxApi == null) {
                wxApi = WXAPIFactory.createWXAPI(activity, weChatAppId, true)
                wxApi?.registerApp(weChatAppId)
            }
            //判断微信是否安装
            if (wxApi?.isWXAppInstalled == false) {
                paymentCallback?.onPaymentCallbackReal(XDGPaymentResult(-1, "WeChat not installed"), purchaseEventParametersBean)
                return
            }

            val payReq = parseOrderInfoStr(orderInfoStr)
            val sendReq = wxApi?.sendReq(payReq)
            // A null from sendReq, which happens when wxApi is null, is reported as a failure just
            // like false.
            if (sendReq != true) paymentCallback?.onPaymentCallbackReal(
                XDGPaymentResult(-1, "WechatPay send request return false"),
                purchaseEventParametersBean
            )
        } catch (e: Throwable) {
            // Any throwable from creating the API or sending is logged and reported as -1 with its
            // message.
            XDLogger.e("wxApi sendReq fail: " + e.message)
            paymentCallback?.onPaymentCallbackReal(XDGPaymentResult(-1, e.message), purchaseEventParametersBean)
        }
    }

    override fun getPayChannelType(): Int {
        return 3
    }

    override fun getPayChannelName(): String {
        return "WeChatPay"
    }
}
