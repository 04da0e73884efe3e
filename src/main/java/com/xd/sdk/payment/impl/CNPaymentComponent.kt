/*
 * Runs a China-region QR-code payment. It builds an order request from the payment details, SKU
 * and chosen channel, creates the order through PaymentApiManager bound to the activity, and on
 * success hands the legacy callback to a QR-code dialog. Failures are reported to the callback
 * with code 60001. The exceptions are server codes 42902 and 40023, which show a limit dialog and
 * report only once it is confirmed.
 */
package com.xd.sdk.payment.impl

import android.app.Activity

import com.xd.intl.common.base.XDGError
import com.xd.intl.common.callback.OnNetReqResultListener
import com.xd.intl.common.global.GlobalUserStore
import com.xd.sdk.common.utils.LocalCacheManager
import com.xd.sdk.common.utils.runWithActivity
import com.xd.intl.common.widget.XDCommonDialog
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.payment.analytics.PaymentLogTrace
import com.xd.sdk.payment.api.PayDetailsParams
import com.xd.sdk.payment.callback.LegacyPaymentCallback
import com.xd.sdk.payment.entities.CheckPayResult
import com.xd.sdk.payment.entities.PayChannelTypeBean
import com.xd.sdk.payment.entities.ProductSkuInfo
import com.xd.sdk.payment.entities.ScanQRCodeCheckPayParams
import com.xd.sdk.payment.entities.ScanQRCodePayInfo
import com.xd.sdk.payment.entities.XDGPurchaseEventParametersBean
import com.xd.sdk.payment.ui.checkout.qr.DialogCNScanQRCodePay
import com.xd.sdk.payment.utils.AlipayApiHelper
import com.xd.sdk.payment.utils.PaymentApiManager
import com.xd.intl.payment.wallet.XDGPaymentResult as LegacyPaymentResult

import java.math.BigDecimal
import java.util.Date

import retrofit2.Response

object CNPaymentComponent {

    private const val CN_CURRENCY: String = "CNY"

    /**
     * CNY and payWay 0 are fixed; the session ID comes from the trace, or is empty without one.
     */
    private fun generateCheckPayParam(
        payDetailsParams: PayDetailsParams?,
        productSkuInfo: ProductSkuInfo?,
        payChannelTypeBean: PayChannelTypeBean,
        paymentLogTrace: PaymentLogTrace?
    ): ScanQRCodeCheckPayParams {
        //组装下单参数
        val xdRoleId = payDetailsParams?.roleId
        val xdServerId = payDetailsParams?.serverId
        val xdChannelType = payChannelTypeBean.channelType
        val xdRawCurrency = CN_CURRENCY
        val payWay = 0
        val xdOrderId = payDetailsParams?.gameOrderId
        val xdPaymentType = payChannelTypeBean.paymentType
        val xdProductId = payDetailsParams?.productId
        val xdExtendParams = payDetailsParams?.ext
        // Requires a logged-in user: !! throws NullPointerException when none is set.
        val userId = GlobalUserStore.INSTANCE.getCurrentXDUser()!!.id
        val ps2Signature = ""
        val bizSessionId = paymentLogTrace?.eventSessionId.orEmpty()
        // Passed through as the raw, possibly null, price string, while xdPayAmount is the scaled
        // amount.
        val payAmount = productSkuInfo?.salePrice

        // BigDecimal keeps the scaling exact and keeps the input's scale, so "6.00" becomes
        // "6000000.00"; a null price gives "0", and a non-numeric price makes the constructor
        // throw NumberFormatException.
        val xdRawPayAmount = (productSkuInfo?.salePrice ?: "0")
        val xdPayAmount = BigDecimal(xdRawPayAmount)
            .multiply(BigDecimal.valueOf(1000000))
            .toString() //支付金额单位为： 微
        val cnChannelSubCode = payChannelTypeBean.subChannelCode

        return ScanQRCodeCheckPayParams(
            xdRoleId,
            xdServerId,
            xdChannelType,
            xdRawCurrency,
            payWay,
            xdOrderId,
            xdPaymentType,
            xdProductId,
            xdExtendParams,
            userId,
            ps2Signature,
            bizSessionId,
            payAmount,
            xdPayAmount,
            cnChannelSubCode
        )
    }

    /**
     * 显示区服防沉迷限制弹框
     */
    private fun showAntiAddictionPayLimitDialog(
        activity: Activity,
        title: String,
        content: String,
        errorMsg: String?,
        callback: LegacyPaymentCallback<Any>?
    ) {
        // Any exception while building or showing the dialog is logged and reported as 60001, so
        // the callback still fires.
        try {
            // Confirming reports 60001 with the server's message; until then the callback is not
            // invoked.
            val dialog = XDCommonDialog.newInstance(title, content, true, "", "确定", null, null) {
                    callback?.onPaymentCallbackReal(LegacyPaymentResult(60001, errorMsg), null)
                    false
                }
            val fragManager = activity.getFragmentManager()
            dialog.show(fragManager, "XDCommonDialog")
        } catch (e: Exception) {
            val errMsg = "showAntiAddictionPayLimitDialog error: ${e.message}"
            XDLogger.w(errMsg)
            callback?.onPaymentCallbackReal(
                LegacyPaymentResult(
                    60001,
                    errMsg
                ), null
            )
        }
    }

    /**
     * 启动中国区支付流程
     */
    @JvmStatic
    fun startScanQRCodePaymentProcess(
        activity: Activity,
        payDetailsParams: PayDetailsParams?,
        productSkuInfo: ProductSkuInfo?,
        payChannelTypeBean: PayChannelTypeBean,
        purchaseEventParametersBean: XDGPurchaseEventParametersBean,
        trace: PaymentLogTrace?,
        callback: LegacyPaymentCallback<Any>?
    ) {
        val params = generateCheckPayParam(
            payDetailsParams,
            productSkuInfo,
            payChannelTypeBean,
            trace
        )
        val disposable = PaymentApiManager.createOrder(params, trace)
        disposable.runWithActivity(activity, object : OnNetReqResultListener<Response<CheckPayResult>> {
            override fun onSuccess(result: Response<CheckPayResult>) {
                // Only an HTTP-successful response with a non-empty payUrl counts as an order;
                // every other case reports the same 60001 message.
                if (result.isSuccessful) {
                    val resultBody: CheckPayResult? = result.body()
                    if (resultBody != null && !resultBody.payUrl.isNullOrEmpty()) {
                        // The server trade number is written into the callback's order info before
                        // the dialog opens.
                        callback?.originOrderInfo?.orderId = resultBody.tradeNo

                        // For channel type 4, the Alipay helper's environment flag is true only
                        // when paymentEnvCode is 1.
                        if (payChannelTypeBean.channelType == 4) {
                            AlipayApiHelper.setEnv(resultBody.paymentEnvCode == 1)
                        }
                        // The channel is saved as the user's preferred pay type only after an
                        // order is created.
                        LocalCacheManager.saveUserSelectedPayType(payChannelTypeBean.channelName)

                        // The server's Date header gives the dialog a reference time next to
                        // pollingTime and timeExpire; a missing or unparseable header yields 0.
                        val date: Date? = result.headers().getDate("date")
                        val responseHeaderDateTimeMillis = date?.time ?: 0L

                        XDLogger.d("responseHeaderDateTimeMillis: $responseHeaderDateTimeMillis")

                        // 创建二维码支付弹框
                        val dialog = DialogCNScanQRCodePay.newInstance(
                            ScanQRCodePayInfo(
                                payChannelTypeBean.channelName,
                                resultBody.payUrl,
                                resultBody.tradeNo,
                                resultBody.pollingTime,
                                responseHeaderDateTimeMillis,
                                resultBody.timeExpire,
                                BigDecimal(productSkuInfo?.salePrice ?: "0").toDouble()
                            ),
                            purchaseEventParametersBean,
                            trace,
                            callback
                        )
                        val fragManager = activity.getFragmentManager()
                        dialog.show(fragManager, "DialogCNScanQRCodePay")
                    } else {
                        val errMsg = "error create internal order, payUrl is null or empty"
                        XDLogger.e("startScanQRCodePaymentProcess error: $errMsg")
                        callback?.onPaymentCallbackReal(
                            LegacyPaymentResult(
                                60001,
                                errMsg
                            ), null
                        )
                    }
                } else {
                    val errMsg = "error create internal order, payUrl is null or empty"
                    XDLogger.e("startScanQRCodePaymentProcess error: $errMsg")
                    callback?.onPaymentCallbackReal(
                        LegacyPaymentResult(
                            60001,
                            errMsg
                        ), null
                    )
                }
            }

            override fun onFailure(code: Int, error: XDGError) {
                val errorMsg = error.detailDebugMsg
                // Codes 42902 and 40023 take the dialog path, using errorDataMap's title and
                // content with fallbacks to an empty title and the error message; all other errors
                // report 60001 with detailDebugMsg.
                if (42902 != error.code &&
                    40023 != error.code) {
                    callback?.onPaymentCallbackReal(
                        LegacyPaymentResult(
                            60001,
                            errorMsg
                        ), null
                    )
                    XDLogger.e("startScanQRCodePaymentProcess error: $code, $errorMsg")
                } else {
                    val title: String = error.errorDataMap?.get("title") as? String ?: ""
                    val content: String = error.errorDataMap?.get("content") as? String ?: error.message.orEmpty()
                    showAntiAddictionPayLimitDialog(
                        activity,
                        title,
                        content,
                        error.message,
                        callback
                    )
                }
            }
        }, true)
    }
}
