/*
 * Shows a payment QR code in a dialog, polls the order status until the order succeeds, fails or
 * expires, and reports the result through a LegacyPaymentCallback. newInstance packs the order
 * info, event parameters and trace into the arguments, and initView reads them back to fill the
 * logo, title and QR image. initView then starts two Rx jobs that share compositeDisposable: a
 * periodic status query and a one-shot expiry timer. Either job ending the order clears both, as
 * does onDestroy. The dialog and close button are re-laid out for each orientation at setup and on
 * every configuration change.
 */
package com.xd.sdk.payment.ui.checkout.qr

import android.content.res.Configuration
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.xd.sdk.core.ui.BaseDialogFragment
import com.xd.sdk.core.utils.UIUtils
import com.xd.sdk.payment.R
import com.xd.sdk.payment.analytics.PaymentLogTrace
import com.xd.sdk.payment.analytics.PaymentLogger
import com.xd.sdk.payment.callback.LegacyPaymentCallback
import com.xd.sdk.payment.entities.ScanQRCodePayInfo
import com.xd.sdk.payment.entities.XDGPurchaseEventParametersBean
import com.xd.sdk.payment.utils.PaymentApiManager
import com.xd.sdk.payment.utils.QRCodeUtils
import com.xd.intl.payment.wallet.XDGPaymentResult as LegacyPaymentResult

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlin.math.min

class DialogCNScanQRCodePay : BaseDialogFragment() {


    /**
     * Held only in this field and not in the arguments Bundle, so a fragment rebuilt from its
     * arguments has a null callback and every ?. call on it does nothing.
     */
    private var callback: LegacyPaymentCallback<Any>? = null

    /**
     * Each size is converted from dp to pixels once, on first use, through UIUtils.dp2px.
     */
    private val qrCodeBitmapSize by lazy { UIUtils.dp2px(180f) }
    private val landscapeWid by lazy { UIUtils.dp2px(530f) }
    private val landscapeHei by lazy { UIUtils.dp2px(343f) }
    private val portraitWid by lazy { UIUtils.dp2px(343f) }
    private val portraitHei by lazy { UIUtils.dp2px(448f) }
    private val spaceSize4Screen by lazy { UIUtils.dp2px(16f) }
    private val portraitTitlePaddingTop by lazy { UIUtils.dp2px(24f) }
    /**
     * Shared by the polling and expiry jobs, so a single clear() in stopPolling ends both.
     */
    private val compositeDisposable by lazy { CompositeDisposable() }

    private var ivClose: ImageView? = null
    private var llContentContainer: LinearLayout? = null
    private var llTitleContainer: LinearLayout? = null
    private var ivPayQrCode: ImageView? = null
    private var llOrderExpiredTips: LinearLayout? = null
    private var purchaseEventParametersBean: XDGPurchaseEventParametersBean? = null
    private var trace: PaymentLogTrace? = null


    companion object {
        const val TAG: String = "DialogCNScanQRCodePay"
        /**
         * The value is 180,000, and startOrderExpiredCountDown hands it to a timer in
         * milliseconds, giving three minutes.
         */
        private const val DEFAULT_ORDER_EXPIRED_TIME_NANOSECONDS = 3 * 60 * 1000L
        private const val DEFAULT_POLLING_TIME_SECONDS: Int = 5

        @JvmStatic
        fun newInstance(
            info: ScanQRCodePayInfo,
            purchaseEventParametersBean: XDGPurchaseEventParametersBean,
            trace: PaymentLogTrace?,
            callback: LegacyPaymentCallback<Any>?
        ): DialogCNScanQRCodePay {
            val args = Bundle()
            args.putSerializable("info", info)
            args.putParcelable(
                "purchaseEventParametersBean",
                purchaseEventParametersBean
            )
            args.putParcelable("trace", trace)

            return DialogCNScanQRCodePay().apply {
                arguments = args
                this.callback = callback
            }
        }
    }

    /**
     * Sizes llContentContainer and returns the height to use for the window. In landscape the
     * width is fixed at 530dp and the height is capped at screen height minus 16dp. In portrait
     * the width is capped instead, so a 320dp-wide screen gives min(343, 304) = 304dp. Portrait
     * returns 448 + 80 = 528dp, leaving room above the container for the close button placed
     * there.
     */
    private fun adapterDialogHeight(isLandscape: Boolean): Int {
        val adapterDialogWid: Int
        val adapterDialogHei: Int
        if (isLandscape) {
            adapterDialogWid = landscapeWid
            adapterDialogHei =
                min(landscapeHei, UIUtils.getScreenHeight() - spaceSize4Screen)
            llContentContainer?.apply {
                layoutParams = layoutParams?.apply {
                    width = adapterDialogWid
                    height = adapterDialogHei
                }
            }
        } else {
            adapterDialogHei = portraitHei
            adapterDialogWid =
                min(portraitWid, UIUtils.getScreenWidth() - spaceSize4Screen)
            llContentContainer?.apply {
                layoutParams = layoutParams?.apply {
                    width = adapterDialogWid
                    height = adapterDialogHei
                }
            }
            return adapterDialogHei + UIUtils.dp2px(80f)
        }
        return adapterDialogHei
    }

    private fun getOpenScanPayTitleText(info: ScanQRCodePayInfo): CharSequence {
        // With a positive amount, the title embeds the amount and the channel name. Otherwise it
        // uses a fixed sentence per payType, and any value not matched falls back to the last
        // branch.
        if (info.amount > 0) {
            val amountText = info.amount.toString()
            val payName = if (info.payType == "Alipay") {
                "支付宝"
            } else if (info.payType == "CloudQuickPay") {
                "银联云闪付"
            } else {
                "微信"
            }

            val localTextOfLanguage =
                "支付金额%s元，打开%s扫一扫完成支付"

            val localText = String.format(
                Locale.CHINA,
                localTextOfLanguage,
                amountText,
                payName
            )
            val spannableString = SpannableString(localText)
            // Locates the amount inside the formatted text so that only that span is recolored and
            // enlarged.
            val amountIndex = localText.indexOf(amountText)
            // amountText is never empty here, so this holds only when indexOf found it, that is,
            // amountIndex >= 0.
            if (amountIndex in 0..<(amountIndex + amountText.length)) {
                spannableString.setSpan(
                    ForegroundColorSpan(
                        resources.getColor(
                            com.xd.sdk.common.R.color.color_222222
                        )
                    ),
                    amountIndex,
                    amountIndex + amountText.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                spannableString.setSpan(
                    AbsoluteSizeSpan(UIUtils.dp2px(16f)),
                    amountIndex,
                    amountIndex + amountText.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }

            return spannableString
        } else {
            return if (info.payType == "Alipay") {
                "打开支付宝扫一扫完成支付"
            } else if (info.payType == "CloudQuickPay") {
                "打开银联云闪付扫一扫完成支付"
            } else {
                "打开微信扫一扫完成支付"
            }
        }
    }

    /**
     * Shows the expired tips and clears both Rx jobs, so no further status query or expiry tick
     * arrives.
     */
    private fun orderInvalid() {
        llOrderExpiredTips?.visibility = View.VISIBLE
        stopPolling()
    }

    /**
     * Emits once after the given number of milliseconds and marks the order invalid on the main
     * thread.
     */
    private fun startOrderExpiredCountDown(nanoseconds: Long) {
        val orderExpiredDisposable =
            Observable.timer(nanoseconds, TimeUnit.MILLISECONDS)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe {
            orderInvalid()
        }
        compositeDisposable.add(orderExpiredDisposable)
    }

    private fun startQueryScanQRCodePayOrderStatusPolling(
        periodSeconds: Int,
        tradeNo: String
    ) {

        // The first query fires one full period after subscription, not immediately, and then once
        // per period.
        val pollingDisposable = Observable.interval(
            periodSeconds.toLong(),
            periodSeconds.toLong(),
            TimeUnit.SECONDS
        )
        .flatMap {
            PaymentApiManager.queryOrderStatus(tradeNo)
        }
        .retry()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            {
                // A success reports the result with the stored event parameters and closes the
                // dialog. Failure or cancel stops the jobs and shows the expired tips. Any other
                // status leaves polling running.
                if (it.isSuccess) {
                    callback?.onPaymentCallbackReal(
                        LegacyPaymentResult(
                            60000,
                            "pay success"
                        ),
                        purchaseEventParametersBean
                    )
                    dismissAllowingStateLoss()
                } else if (it.isFailure || it.isCancel) {
                    orderInvalid()
                }
            },
            {
            }
        )

        compositeDisposable.add(pollingDisposable)
    }

    override fun getLayoutResId(): Int {
        return R.layout.dialog_cn_scan_qr_code_pay
    }

    override fun initView(view: View) {
        ivClose = view.findViewById<ImageView>(R.id.iv_close)
        llContentContainer =
            view.findViewById<LinearLayout>(R.id.ll_content_container)
        llTitleContainer = view.findViewById<LinearLayout>(R.id.ll_title_container)
        ivPayQrCode = view.findViewById<ImageView>(R.id.iv_pay_qr_code)
        llOrderExpiredTips = view.findViewById<LinearLayout>(R.id.ll_order_expired_tips)
        // The `!!` throws if the layout lacks these views, unlike the nullable fields above.
        val ivPayChannelLogo = view.findViewById<ImageView>(R.id.iv_pay_channel_logo)!!
        val tvOpenScanPayTitle = view.findViewById<TextView>(R.id.tv_open_scan_pay_title)!!

        // Closing reports a cancel with null event parameters before dismissing.
        ivClose?.setOnClickListener {
            callback?.onPaymentCallbackReal(
                LegacyPaymentResult(
                    60010,
                    "user cancel"
                ),
                null
            )
            dismissAllowingStateLoss()
        }

        val info = (arguments?.getSerializable("info") as? ScanQRCodePayInfo)
        // If the arguments hold no info, no QR code, polling or expiry timer is set up, and the
        // dialog only shows its layout.
        info?.apply {
            if (info.payType == "Alipay") {
                ivPayChannelLogo.setImageResource(R.drawable.icon_alipay)
            } else if (info.payType == "CloudQuickPay") {
                ivPayChannelLogo.setImageResource(R.drawable.icon_union_pay)
            } else {
                ivPayChannelLogo.setImageResource(R.drawable.icon_wxpay)
            }

            tvOpenScanPayTitle.text = getOpenScanPayTitleText(this)

            val payUrlQrCodeBitmap = QRCodeUtils.generateQRCode4CNPay(
                payUrl,
                width = qrCodeBitmapSize,
                height = qrCodeBitmapSize
            )
            // A null bitmap leaves the QR image view as laid out.
            if (payUrlQrCodeBitmap != null) {
                ivPayQrCode?.setImageBitmap(payUrlQrCodeBitmap)
            }

            // A non-positive pollingTime falls back to 5 seconds.
            startQueryScanQRCodePayOrderStatusPolling(pollingTime.takeIf { it > 0 } ?: DEFAULT_POLLING_TIME_SECONDS, tradeNo)
            // Expiry is timeExpire minus nowTime, with non-positive inputs treated as 0. For
            // example, 10000 − 4000 gives 6000 ms. A non-positive difference, such as a missing
            // timeExpire, falls back to the three-minute default.
            startOrderExpiredCountDown(
                ((timeExpire.takeIf { it > 0 } ?: 0) - (nowTime.takeIf { it > 0 } ?: 0)).takeIf { it > 0 }
                    ?: DEFAULT_ORDER_EXPIRED_TIME_NANOSECONDS
            )
        }

        // Read after polling starts, but the first poll result lands on the main thread at least
        // one period later, so this field is set by then.
        purchaseEventParametersBean =
            (arguments?.getParcelable<XDGPurchaseEventParametersBean>("purchaseEventParametersBean"))
        trace = arguments?.getParcelable<PaymentLogTrace>("trace")

        // Applies the current orientation once the views are bound, because adapterDialogHeight
        // and the close-button rules need them.
        updateDialogSizeByOrientation(resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)

        PaymentLogger.callPaymentPage(
            trace
        )
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateDialogSizeByOrientation(Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation)
    }

    /**
     * The window spans the full width, and its height comes from adapterDialogHeight, which also
     * resizes the container.
     */
    private fun updateDialogSizeByOrientation(isLandscape: Boolean) {
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, adapterDialogHeight(isLandscape))

        ivClose?.apply {
            val oldLayoutParams = layoutParams
            if (oldLayoutParams is RelativeLayout.LayoutParams) {
                if (isLandscape) {
                    oldLayoutParams.apply {
                        // Removes the other orientation's rules first, so the RelativeLayout
                        // params never carry both placements at once. In landscape the button sits
                        // top-aligned at the container's end, and in portrait it sits above the
                        // container at its end edge.
                        removeRule(RelativeLayout.ALIGN_END)
                        removeRule(RelativeLayout.ABOVE)
                        llContentContainer?.id?.apply {
                            addRule(RelativeLayout.ALIGN_TOP, this)
                            addRule(RelativeLayout.END_OF, this)
                        }
                    }
                } else {
                    oldLayoutParams.apply {
                        removeRule(RelativeLayout.ALIGN_TOP)
                        removeRule(RelativeLayout.END_OF)
                        llContentContainer?.id?.apply {
                            addRule(RelativeLayout.ALIGN_END, this)
                            addRule(RelativeLayout.ABOVE, this)
                        }
                    }
                }
            }
        }

        // Only portrait gets the top padding on the title.
        llTitleContainer?.apply {
            setPadding(
                0, if (isLandscape) 0 else portraitTitlePaddingTop, 0, 0
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing here keeps poll results and the expiry tick from reaching views or the
        // callback after the fragment is gone.
        stopPolling()
    }

    override fun onDialogBackPressed() {
        // A back press reports the same cancel as the close button before the base class handles
        // it.
        callback?.onPaymentCallbackReal(
            LegacyPaymentResult(
                60010,
                "user cancel"
            ),
            null
        )
        super.onDialogBackPressed()
    }

    /**
     * Ignores the requested width and height, and always uses full width plus the
     * orientation-based height.
     */
    override fun setupDialogSize(width: Int, height: Int) {
        super.setupDialogSize(ViewGroup.LayoutParams.MATCH_PARENT, adapterDialogHeight(resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE))
    }

    private fun stopPolling() {
        // clear() disposes the jobs but keeps the container usable, unlike dispose().
        compositeDisposable.clear()
    }
}
