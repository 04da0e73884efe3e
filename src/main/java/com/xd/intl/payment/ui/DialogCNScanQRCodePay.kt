/*
 * Shows a mainland-China scan-to-pay dialog that draws the order's pay URL as a QR code and waits
 * for that order to be settled. initView reads the serialized ScanQRCodePayInfo and starts two Rx
 * jobs, both held in one CompositeDisposable: a repeating order-status query and a one-shot expiry
 * timer. Payment success reports through the callback and dismisses the dialog. Failure, cancel or
 * expiry shows the expired tip and clears every job. Closing, back press and onDestroy also end
 * the work, and the card size and close-button position follow the current orientation.
 */
package com.xd.intl.payment.ui

import android.content.res.Configuration
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.xd.sdk.core.ui.BaseDialogFragment
import com.xd.intl.common.tracker.aliyun.PaymentLogger
import com.xd.sdk.common.utils.Res
import com.xd.sdk.core.utils.UIUtils
import com.xd.intl.payment.R
import com.xd.intl.payment.callback.XDGPaymentCallback
import com.xd.intl.payment.entities.ScanQRCodePayInfo
import com.xd.intl.payment.entities.XDGPurchaseEventParametersBean
import com.xd.intl.payment.utils.PaymentApiManager
import com.xd.intl.payment.utils.QRCodeUtils
import com.xd.intl.payment.wallet.XDGPaymentResult
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.Locale
import java.util.concurrent.TimeUnit

class DialogCNScanQRCodePay : BaseDialogFragment() {

    companion object {
        const val TAG = "DialogCNScanQRCodePay"
        private const val DEFAULT_POLLING_TIME_SECONDS = 5
        /**
         * Passed to Observable.timer as milliseconds, so this fallback expires the order after 180
         * seconds.
         */
        private const val DEFAULT_ORDER_EXPIRED_TIME_NANOSECONDS: Long = 180000

        @JvmStatic
        fun newInstance(
            info: ScanQRCodePayInfo,
            purchaseEventParametersBean: XDGPurchaseEventParametersBean,
            callback: XDGPaymentCallback<Any>?
        ): DialogCNScanQRCodePay {
            val fragment = DialogCNScanQRCodePay()
            val bundle = Bundle()
            bundle.putSerializable("info", info)
            bundle.putParcelable("purchaseEventParametersBean", purchaseEventParametersBean)
            fragment.arguments = bundle
            // The callback is kept in a field, not in the Bundle, because it is neither
            // Serializable nor Parcelable.
            fragment.callback = callback
            return fragment
        }
    }

    /**
     * Receives code 1 "user cancel" from the close button and back press, and
     * onPaymentCallbackReal with code 0 on success.
     */
    private var callback: XDGPaymentCallback<Any>? = null

    /**
     * 关闭按钮
     */
    private var ivClose: ImageView? = null

    /**
     * 内容容器
     */
    private var llContentContainer: LinearLayout? = null
    private var llTitleContainer: LinearLayout? = null

    /**
     * 支付二维码
     */
    private var ivPayQrCode: ImageView? = null

    /**
     * 订单过期提示
     */
    private var llOrderExpiredTips: LinearLayout? = null

    /**
     * 支付二维码bitmap宽高
     */
    private val qrCodeBitmapSize: Int by lazy { UIUtils.dp2px(180f) }

    /**
     * Fixed landscape card width, and the upper bound for landscape height.
     * updateDialogSizeByOrientation clamps these against the screen.
     */
    private val landscapeWid: Int by lazy { UIUtils.dp2px(530f) }

    private val landscapeHei: Int by lazy { UIUtils.dp2px(343f) }

    //竖屏宽高
    private val portraitWid: Int by lazy { UIUtils.dp2px(343f) }

    private val portraitHei: Int by lazy {
        UIUtils.dp2px(448f)
    }

    /**
     * 竖屏标题paddingTop
     */
    private val portraitTitlePaddingTop: Int by lazy { UIUtils.dp2px(24f) }

    private var purchaseEventParametersBean: XDGPurchaseEventParametersBean? = null

    private val compositeDisposable: CompositeDisposable by lazy {
        CompositeDisposable()
    }

    /**
     * Margin subtracted from the screen size before clamping, so the card leaves some screen edge
     * visible on small devices.
     */
    private val spaceSize4Screen: Int by lazy { UIUtils.dp2px(16f) }

    override fun getLayoutResId(): Int {
        return R.layout.dialog_cn_scan_qr_code_pay
    }

    override fun initView(view: View) {
        ivClose = view.findViewById(R.id.iv_close)
        llContentContainer = view.findViewById(R.id.ll_content_container)
        llTitleContainer = view.findViewById(R.id.ll_title_container)
        ivPayQrCode = view.findViewById(R.id.iv_pay_qr_code)
        llOrderExpiredTips = view.findViewById(R.id.ll_order_expired_tips)
        val ivPayChannelLogo: ImageView = view.findViewById(R.id.iv_pay_channel_logo)
        val tvOpenScanPayTitle: TextView = view.findViewById(R.id.tv_open_scan_pay_title)
        // Reports a user cancel before dismissing. onDestroy then clears the polling and countdown
        // jobs.
        ivClose?.setOnClickListener {
            callback?.onPaymentCallback(XDGPaymentResult(1, "user cancel"), null)
            dismissAllowingStateLoss()
        }
        // When the info argument is absent or of another type, the logo, title, QR code and both
        // timers are all skipped. Only sizing and logging still run.
        val scanQRCodePayInfo = arguments?.getSerializable("info") as? ScanQRCodePayInfo
        if (scanQRCodePayInfo != null) {
            ivPayChannelLogo.setImageResource(
                if ("Alipay" == scanQRCodePayInfo.payType) R.drawable.icon_alipay else R.drawable.icon_wxpay
            )
            tvOpenScanPayTitle.text = getOpenScanPayTitleText(scanQRCodePayInfo)
            val bitmap = QRCodeUtils.generateQRCode4CNPay(
                scanQRCodePayInfo.payUrl,
                qrCodeBitmapSize,
                qrCodeBitmapSize
            )
            if (bitmap != null) {
                ivPayQrCode?.setImageBitmap(bitmap)
            }
            // A pollingTime of zero or less falls back to 5 seconds.
            val schedulePollingTimeInSeconds =
                scanQRCodePayInfo.pollingTime.takeIf { it > 0 }
                    ?: DEFAULT_POLLING_TIME_SECONDS
            startQueryScanQRCodePayOrderStatusPolling(
                schedulePollingTimeInSeconds,
                scanQRCodePayInfo.tradeNo
            )
            // Remaining time is timeExpire minus nowTime, with any non-positive input treated as
            // 0. For example, 1000 and 400 give 600 ms. A missing timeExpire makes the result
            // negative, so the 180000 ms default is used instead.
            val countDownTime =
                (scanQRCodePayInfo.timeExpire.takeIf { it > 0 }
                    ?: 0L) - (scanQRCodePayInfo.nowTime.takeIf { it > 0 } ?: 0L)
            startOrderExpiredCountDown(
                countDownTime.takeIf { it > 0 }
                    ?: DEFAULT_ORDER_EXPIRED_TIME_NANOSECONDS
            )
        }
        purchaseEventParametersBean =
            arguments?.getParcelable("purchaseEventParametersBean")
        val isLandscape =
            Configuration.ORIENTATION_LANDSCAPE == resources.configuration.orientation
        updateDialogSizeByOrientation(isLandscape)
        // Logs that the payment page was shown, once per view creation.
        PaymentLogger.getInstance().callPaymentPage()
    }

    /**
     * Re-applies sizing on rotation, because the card size and close-button rules depend on
     * orientation.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val isLandscape = Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation
        updateDialogSizeByOrientation(isLandscape)
    }

    private fun getOpenScanPayTitleText(scanQRCodePayInfo: ScanQRCodePayInfo): CharSequence {
        // A non-positive amount selects the plain title without an amount.
        val amountStr = scanQRCodePayInfo.amount.takeIf { it > 0 }?.toString()
        return if (amountStr != null) {
            // The first %s takes the amount and the second takes the wallet name chosen from
            // payType.
            val openScanText = "支付金额%s元，打开%s扫一扫完成支付"
            val wording = String.format(
                Locale.CHINA,
                openScanText,
                amountStr,
                if ("Alipay" == scanQRCodePayInfo.payType) "支付宝" else "微信"
            )
            val spannableString = SpannableString(wording)
            // The template has no digits before the amount, so the first match of amountStr is the
            // inserted amount. For amount 30, the span covers "30".
            val start = wording.indexOf(amountStr)
            val end = start + amountStr.length
            if (start >= 0 && start < end) {
                spannableString.setSpan(
                    ForegroundColorSpan(resources.getColor(R.color.color_222222)),
                    start,
                    end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                // AbsoluteSizeSpan takes pixels here, so the 16dp size is converted first.
                spannableString.setSpan(
                    AbsoluteSizeSpan(UIUtils.dp2px(16f)),
                    start,
                    end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            spannableString
        } else {
            if ("Alipay" == scanQRCodePayInfo.payType) "打开支付宝扫一扫完成支付" else "打开微信扫一扫完成支付"
        }
    }

    private fun updateDialogSizeByOrientation(landscape: Boolean) {
        //横竖屏各自设置宽高
        llContentContainer?.layoutParams = llContentContainer?.layoutParams?.also {
            it.width = if (landscape) {
                landscapeWid
            } else {
                (Res.getScreenWidth(activity) - spaceSize4Screen).coerceAtMost(portraitWid)
            }
            it.height = if (landscape) {
                (Res.getScreenHeight(activity) - spaceSize4Screen).coerceAtMost(landscapeHei)
            } else {
                portraitHei
            }
        }
        // 关闭按钮对齐横竖屏
        val closeLayoutParams = ivClose?.layoutParams
        // RelativeLayout rules persist across calls, so the other orientation's rules are removed
        // before new ones are added. In landscape the button sits to the right of the card's top
        // edge. In portrait it sits above the card's end edge.
        if (closeLayoutParams is RelativeLayout.LayoutParams) {
            if (landscape) {
                closeLayoutParams.removeRule(RelativeLayout.ALIGN_END)
                closeLayoutParams.removeRule(RelativeLayout.ABOVE)
                llContentContainer?.id?.let { id ->
                    closeLayoutParams.addRule(RelativeLayout.ALIGN_TOP, id)
                    closeLayoutParams.addRule(RelativeLayout.END_OF, id)
                }
            } else {
                closeLayoutParams.removeRule(RelativeLayout.ALIGN_TOP)
                closeLayoutParams.removeRule(RelativeLayout.END_OF)
                llContentContainer?.id?.let { id ->
                    closeLayoutParams.addRule(RelativeLayout.ALIGN_END, id)
                    closeLayoutParams.addRule(RelativeLayout.ABOVE, id)
                }
            }
        }
        // Only portrait adds top padding to the title. Landscape resets it to zero, since earlier
        // calls may have set it.
        llTitleContainer?.setPadding(0, if (landscape) 0 else portraitTitlePaddingTop, 0, 0)
    }

    override fun onDestroy() {
        super.onDestroy()
        stopPolling()
    }

    /**
     * Reports a user cancel before the base class handles the back press.
     */
    override fun onDialogBackPressed() {
        callback?.onPaymentCallback(XDGPaymentResult(1, "user cancel"), null)
        super.onDialogBackPressed()
    }

    /**
     * Shows the expired tip and clears every job, so a failure stops the expiry timer and expiry
     * stops polling. The dialog stays open.
     */
    private fun orderInvalid() {
        llOrderExpiredTips?.visibility = View.VISIBLE
        stopPolling()
    }

    /**
     * 开始二维码过期倒计时
     * @param orderExpiredTime Long
     */
    private fun startOrderExpiredCountDown(orderExpiredTime: Long) {
        // The timer waits on the io scheduler and then delivers orderInvalid on the main thread.
        val disposable =
            Observable.timer(orderExpiredTime, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    orderInvalid()
                }
        compositeDisposable.add(disposable)
    }

    /**
     * 查询二维码支付订单状态
     * @param pollingTime Int
     * @param tradeNo String
     */
    private fun startQueryScanQRCodePayOrderStatusPolling(
        pollingTime: Int,
        tradeNo: String
    ) {
        // interval uses the period as its initial delay, so the first query waits one full period.
        // flatMap runs one request per tick.
        val disposable = Observable.interval(
            pollingTime.toLong(),
            pollingTime.toLong(),
            TimeUnit.SECONDS
        ).flatMap { PaymentApiManager.queryOrderStatus(tradeNo) }
            .retry()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // States other than success, failure or cancel keep polling.
                if (it.isSuccess) {
                    // 支付成功
                    callback?.onPaymentCallbackReal(
                        XDGPaymentResult(0, "pay success"),
                        purchaseEventParametersBean
                    )
                    // The dialog is dismissed after the success callback, and onDestroy then
                    // clears the remaining timers.
                    dismissAllowingStateLoss()
                } else if (it.isFailure || it.isCancel) {
                    orderInvalid()
                }
            }, {})
        compositeDisposable.add(disposable)
    }

    private fun stopPolling() {
        // clear disposes all jobs but leaves the container reusable, unlike dispose.
        compositeDisposable.clear()
    }

}
