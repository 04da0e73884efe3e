/*
 * Shows a checkout dialog where the user picks a Chinese payment channel and confirms the payment.
 * The list of channels is built in onCreate, and initView relies on it to preselect one. Every
 * resize for the current orientation rebuilds the channel row, and that rebuild is also where the
 * trace receives the selected channel. Confirming hands the selection to either the QR-code flow
 * or the native-app flow, then closes the dialog. Closing or pressing back reports cancel code
 * 60010 to the callback.
 */
package com.xd.sdk.payment.ui.checkout

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Space
import android.widget.TextView
import android.content.res.Configuration

import com.xd.sdk.common.utils.LocalCacheManager
import com.xd.intl.common.utils.WeChatUtils
import com.xd.intl.common.utils.XDConfigManager
import com.xd.sdk.core.isc.IscServiceManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.ui.BaseDialogFragment
import com.xd.intl.common.utils.StringUtils
import com.xd.intl.common.utils.ToastUtils
import com.xd.sdk.core.utils.UIUtils
import com.xd.sdk.payment.PaymentResources
import com.xd.sdk.payment.analytics.PaymentLogTrace
import com.xd.sdk.payment.analytics.PaymentLogger
import com.xd.sdk.payment.api.AbsPayTask
import com.xd.sdk.payment.api.PayDetailsParams
import com.xd.sdk.payment.callback.LegacyPaymentCallback
import com.xd.sdk.payment.entities.ADPurchaseEventParamsBean
import com.xd.sdk.payment.entities.PayChannelTypeBean
import com.xd.sdk.payment.entities.ProductSkuInfo
import com.xd.sdk.payment.entities.XDGPurchaseEventParametersBean
import com.xd.sdk.payment.impl.CNPaymentComponent
import com.xd.sdk.payment.impl.TDSGlobalPaymentComponent
import com.xd.sdk.payment.impl.alipay.AlipayTaskImpl
import com.xd.sdk.payment.impl.wechatpay.WechatPayTaskImpl
import com.xd.sdk.payment.ui.checkout.model.DisplayType
import com.xd.sdk.payment.ui.checkout.model.PaymentMethodDisplayInfo
import com.xd.sdk.payment.ui.checkout.model.map2DisplayInfo
import com.xd.sdk.payment.utils.AlipayApiHelper
import com.xd.intl.payment.wallet.XDGPaymentResult as LegacyPaymentResult

import kotlin.math.min

class CheckoutDialog : BaseDialogFragment() {
    private var tvProductName: TextView? = null
    private var tvPrice: TextView? = null
    private var btnPayConfirm: Button? = null
    private var ivClose: ImageView? = null
    private var llContentContainer: LinearLayout? = null
    private var llPayChannelContainer: LinearLayout? = null

    /**
     * These three fields are restored from the arguments in initView, and each is null if its key
     * is missing or holds another type.
     */
    private var payDetailsParams: PayDetailsParams? = null
    private var productSkuInfo: ProductSkuInfo? = null
    private var trace: PaymentLogTrace? = null
    /**
     * The callback is kept only in this field and is not stored in the arguments, so a dialog that
     * the system recreates from its Bundle has a null callback.
     */
    private var callback: LegacyPaymentCallback<Any>? = null
    /**
     * Set in initView and changed by item clicks. performCheckout reads it, and
     * updatePayChannelView compares each item to it to mark that item selected.
     */
    private var selectedPaymentMethod: PaymentMethodDisplayInfo? = null
    /**
     * Filled by setupPaymentMethods in onCreate. It is never empty afterwards, because the
     * fallback branch always adds two entries, and initView depends on this when it calls first().
     */
    private val paymentMethods: MutableList<PaymentMethodDisplayInfo> = mutableListOf()

    /**
     * The dp sizes are converted to pixels lazily, on first use, and the values are in pixels from
     * then on.
     */
    private val payChannelSpaceSize by lazy { UIUtils.dp2px(10f) }
    private val landscapeWid by lazy { UIUtils.dp2px(530f) }
    private val landscapeHei by lazy { UIUtils.dp2px(343f) }
    private val portraitWid by lazy { UIUtils.dp2px(343f) }
    private val portraitHei by lazy { UIUtils.dp2px(448f) }
    private val spaceSize4Screen by lazy { UIUtils.dp2px(16f) }

    companion object {
        const val TAG = "CheckoutDialog"
        private const val EXTRA_PRODUCT_SKU_INFO = "extra_product_sku_info"
        private const val EXTRA_PAY_DETAILS_PARAMS = "extra_pay_details_params"
        private const val EXTRA_TRACE = "extra_trace"

        /**
         * The product and order details go into the arguments Bundle so they survive recreation.
         * The trace is stored as a Parcelable and may be null.
         */
        @JvmStatic
        fun newInstance(
            params: PayDetailsParams, productSkuInfo: ProductSkuInfo,
            trace: PaymentLogTrace?, callback: LegacyPaymentCallback<Any>?
        ): CheckoutDialog {
            return CheckoutDialog().apply {
                arguments = Bundle().apply {
                    putSerializable(EXTRA_PRODUCT_SKU_INFO, productSkuInfo)
                    putSerializable(EXTRA_PAY_DETAILS_PARAMS, params)
                    putParcelable(EXTRA_TRACE, trace)
                }
                this.setPaymentCallback(callback)
            }
        }
    }

    override fun getLayoutResId(): Int = PaymentResources.layout.dialog_checkout

    override fun initView(view: View) {
        payDetailsParams = arguments?.getSerializable(EXTRA_PAY_DETAILS_PARAMS) as? PayDetailsParams
        productSkuInfo = arguments?.getSerializable(EXTRA_PRODUCT_SKU_INFO) as? ProductSkuInfo
        trace = arguments?.getParcelable(EXTRA_TRACE)

        llContentContainer = view.findViewById(PaymentResources.id.ll_content_container)
        llPayChannelContainer = view.findViewById(PaymentResources.id.ll_pay_channel_container)

        ivClose = view.findViewById<ImageView>(PaymentResources.id.iv_close)
            ?.also {
                it.setOnClickListener {
                    // Reports the same cancel result as onDialogBackPressed before the dialog
                    // closes.
                    callback?.onPaymentCallbackReal(LegacyPaymentResult(60010, "user cancel"), null)
                    dismissAllowingStateLoss()
                }
            }

        tvProductName = view.findViewById<TextView>(PaymentResources.id.tv_product_name_title)
            ?.also { it.text = productSkuInfo?.productSkuName ?: "" }
        tvPrice = view.findViewById<TextView>(PaymentResources.id.tv_price)
            ?.also { it.text = "¥ ${productSkuInfo?.salePrice ?: 0}" }
        btnPayConfirm = view.findViewById<Button>(PaymentResources.id.btn_pay_confirm)
            ?.also {
                it.text = "确认支付 ¥ ${productSkuInfo?.salePrice ?: 0}"
                it.setOnClickListener { performCheckout() }
            }

        // Prefers the channel the user last chose, looked up in LocalCacheManager. If no entry has
        // that channel, the first entry in the list is used.
        selectedPaymentMethod =
            paymentMethods.find { it.displayType.channel == LocalCacheManager.getLastUserSelectedPayType() }
                ?: paymentMethods.first()

        val isLandscape =
            Configuration.ORIENTATION_LANDSCAPE == resources.configuration.orientation
        // Sizes the window, re-anchors the close icon and builds the channel items. The row is
        // therefore empty until this call runs.
        updateDialogSizeByOrientation(isLandscape)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The list must be ready before initView runs. Fragment onCreate runs before the view is
        // created.
        setupPaymentMethods()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // A rotation resizes the dialog and rebuilds the channel row with the other layout
        // direction.
        updateDialogSizeByOrientation(Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation)
    }

    override fun onDialogBackPressed() {
        callback?.onPaymentCallbackReal(LegacyPaymentResult(60010, "user cancel"), null)
        super.onDialogBackPressed()
    }

    /**
     * The width and height passed in are ignored. The width is always MATCH_PARENT, and the height
     * comes from adapterDialogHeight for the current orientation.
     */
    override fun setupDialogSize(width: Int, height: Int) {
        super.setupDialogSize(
            ViewGroup.LayoutParams.MATCH_PARENT,
            adapterDialogHeight(Configuration.ORIENTATION_LANDSCAPE == resources.configuration.orientation)
        )
    }

    /**
     * Sets the content container's size as a side effect and returns the height for the window. In
     * landscape the height is capped by the screen: with 1 px per dp and a 320-pixel screen
     * height, h = min(343, 320 − 16) = 304, and 304 is returned. In portrait the width is capped
     * by the screen width, the container is 448 dp high, and the window gets 448 + 80 dp. The
     * extra 80 dp leaves room for the close icon, which sits above the container in portrait.
     */
    private fun adapterDialogHeight(isLandscape: Boolean): Int {

        // Resizes the content container and returns the dialog height for the orientation
        val dialogHeight = if (isLandscape) {
            val w = landscapeWid
            val h = min(landscapeHei, UIUtils.getScreenHeight() - spaceSize4Screen)
            llContentContainer?.layoutParams = llContentContainer?.layoutParams?.apply {
                width = w
                height = h
            }
            h
        } else {
            val h = portraitHei
            val w = min(portraitWid, UIUtils.getScreenWidth() - spaceSize4Screen)
            llContentContainer?.layoutParams = llContentContainer?.layoutParams?.apply {
                width = w
                height = h
            }
            h + UIUtils.dp2px(80f)
        }

        return dialogHeight
    }

    private fun setupPaymentMethods() {
        paymentMethods.clear()

        // Each config is converted inside runCatching. A failing entry is logged and dropped, and
        // a null activity gives a null result that mapNotNull also drops.
        val configs = XDConfigManager.getInstance().paymentMethodConfigs.map {
            runCatching {
                activity?.run {
                    it.map2DisplayInfo(this)
                }
            }.onFailure { XDLogger.w(it.message) }
        }.mapNotNull { it.getOrNull() }

        // When no config survives, a fixed pair is offered: Alipay, then WeChat. Each uses its app
        // flow if that app is installed and falls back to its QR-code variant otherwise.
        if (configs.isEmpty()) {
            paymentMethods.add(
                if (activity != null && AlipayApiHelper.isAlipayInstalledNative(activity!!)) {
                    PaymentMethodDisplayInfo(
                        "支付宝",
                        PaymentResources.drawable.icon_alipay,
                        DisplayType.Alipay
                    )
                } else {
                    PaymentMethodDisplayInfo(
                        "支付宝扫码",
                        PaymentResources.drawable.icon_alipay_scan,
                        DisplayType.AlipayQr,
                        useQrCode = true
                    )
                }
            )
            paymentMethods.add(
                if (activity != null && WeChatUtils.isWeChatAppInstalled(activity!!)) {
                    PaymentMethodDisplayInfo(
                        "微信支付",
                        PaymentResources.drawable.icon_wxpay,
                        DisplayType.WeChatPay
                    )
                } else {
                    PaymentMethodDisplayInfo(
                        "微信扫码",
                        PaymentResources.drawable.icon_wechat_scan,
                        DisplayType.WeChatPayQr,
                        useQrCode = true
                    )
                }
            )
        } else {
            paymentMethods.addAll(configs)
        }
    }

    private fun updateDialogSizeByOrientation(isLandscape: Boolean) {

        // Applies the same height to an already-shown window. This is what keeps rotations correct
        // after setupDialogSize has run.
        dialog?.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            adapterDialogHeight(isLandscape)
        )

        // The close icon is only re-anchored if its parent is a RelativeLayout. Otherwise the cast
        // yields null and nothing changes.
        val params = ivClose?.layoutParams as? RelativeLayout.LayoutParams
        if (isLandscape) {
            when (params) {
                null -> Unit
                else -> {
                    // RelativeLayout keeps rules until they are removed. Without clearing the
                    // portrait rules, both sets would apply at once.
                    params.removeRule(RelativeLayout.ALIGN_END)
                    params.removeRule(RelativeLayout.ABOVE)
                    llContentContainer?.id?.let {
                        // In landscape the icon sits to the right of the content, aligned with its
                        // top.
                        params.addRule(RelativeLayout.ALIGN_TOP, it)
                        params.addRule(RelativeLayout.END_OF, it)
                    }
                }
            }
        } else {
            when (params) {
                null -> Unit
                else -> {
                    params.removeRule(RelativeLayout.ALIGN_TOP)
                    params.removeRule(RelativeLayout.END_OF)
                    llContentContainer?.id?.let {
                        // In portrait the icon sits above the content, aligned with its end edge.
                        params.addRule(RelativeLayout.ALIGN_END, it)
                        params.addRule(RelativeLayout.ABOVE, it)
                    }
                }
            }
        }

        updatePayChannelView()
    }

    private fun updatePayChannelView() {
        // The row is rebuilt from scratch on every call, so items from the previous orientation
        // never remain.
        llPayChannelContainer?.removeAllViews()

        val isLandscape =
            Configuration.ORIENTATION_LANDSCAPE == resources.configuration.orientation

        llPayChannelContainer?.orientation =
            when (isLandscape) {
                true -> LinearLayout.HORIZONTAL
                false -> LinearLayout.VERTICAL
            }

        paymentMethods.forEachIndexed { index, payment ->
            val itemView =
                LayoutInflater.from(activity).inflate(
                    PaymentResources.layout.xdg_pay_item_cn_native_pay_channel,
                    llPayChannelContainer,
                    false
                )

            // 设置支付方式图标和名称
            itemView.findViewById<ImageView>(PaymentResources.id.iv_pay_channel_logo)
                ?.setImageResource(payment.icon)
            itemView.findViewById<TextView>(PaymentResources.id.tv_pay_channel_name)?.text =
                payment.displayName

            // 设置推荐标识
            itemView.findViewById<TextView>(PaymentResources.id.tv_recommend_flag)?.visibility =
                if (payment.isRecommend) View.VISIBLE else View.GONE

            // 设置选中状态
            if (payment == selectedPaymentMethod) {
                itemView.isSelected = true
                // Called on every rebuild, so the trace always matches the item drawn as selected.
                trace?.paymentType = payment.displayType.channel
                trace?.paymentChannel = payment.displayType.channel
            }

            itemView.setOnClickListener {
                // Tapping the item that is already selected does nothing, so no channel change is
                // logged.
                if (it.isSelected) return@setOnClickListener

                // 更新选中状态
                llPayChannelContainer?.run {
                    // Iterates every child, including the Space separators. Only the tapped view
                    // ends up selected.
                    repeat(childCount) { childIndex ->
                        getChildAt(childIndex).isSelected = getChildAt(childIndex) == it
                    }
                }

                selectedPaymentMethod = payment
                trace?.paymentType = payment.displayType.channel
                trace?.paymentChannel = payment.displayType.channel
                PaymentLogger.changePayChannel(trace, payment.displayType.channel)
            }

            itemView.layoutParams.apply {
                when (isLandscape) {
                    true -> {
                        if (this is LinearLayout.LayoutParams) {
                            // In landscape all items share the width equally: width 0 with weight
                            // 1 each.
                            width = 0
                            weight = 1f
                        }
                    }

                    false -> {
                        // In portrait each item fills the width, and the weight is reset because
                        // the same params type serves both orientations.
                        width = ViewGroup.LayoutParams.MATCH_PARENT
                        (this as? LinearLayout.LayoutParams)?.weight = 0f
                    }
                }
            }

            llPayChannelContainer?.addView(itemView)

            // 添加分隔空间
            if (index != paymentMethods.size - 1) {
                llPayChannelContainer?.addView(
                    Space(activity),
                    ViewGroup.LayoutParams(payChannelSpaceSize, payChannelSpaceSize)
                )
            }
        }
    }

    private fun setPaymentCallback(callback: LegacyPaymentCallback<Any>?) {
        this.callback = callback
    }

    /**
     * If nothing is selected the click is ignored and the dialog stays open. Otherwise the payment
     * flow is started before the dialog is dismissed.
     */
    private fun performCheckout() {
        selectedPaymentMethod?.let { selectedPayment ->
            if (selectedPayment.useQrCode) {
                // QR-code methods go to the scan flow with a purchase-event bean. App methods go
                // to the native flow with a task from getPayTask.
                CNPaymentComponent.startScanQRCodePaymentProcess(
                    activity,
                    payDetailsParams,
                    productSkuInfo,
                    PayChannelTypeBean.generateByPayType(selectedPayment.displayType.payType),
                    XDGPurchaseEventParametersBean(
                        payDetailsParams?.gameOrderId,
                        payDetailsParams?.productId,
                        StringUtils.toDouble(productSkuInfo?.salePrice).toDouble(),
                        productSkuInfo?.currency,
                        "1"
                    ),
                    trace,
                    callback
                )
            } else {
                val payTask = kotlin.runCatching { getPayTask(selectedPayment) }.getOrNull() ?: return
                TDSGlobalPaymentComponent
                    .getInstance().startCNNativePayProcess(
                        activity,
                        payTask,
                        payDetailsParams,
                        productSkuInfo,
                        trace,
                        callback
                    )
            }

            // dismissAllowingStateLoss also closes the dialog after the state has been saved,
            // without throwing.
            dismissAllowingStateLoss()
        }
    }

    /**
     * Builds the purchase-event parameters once and attaches them to the task chosen for the
     * channel. The app and QR variants of WeChat and Alipay share one task type each.
     */
    private fun getPayTask(payment: PaymentMethodDisplayInfo): AbsPayTask {
        val purchaseEventParams =
            ADPurchaseEventParamsBean(
                payDetailsParams?.gameOrderId,
                payDetailsParams?.productId,
                StringUtils.toDouble(productSkuInfo?.salePrice).toDouble(),
                productSkuInfo?.currency,
                "1",
                productSkuInfo?.productSkuName ?: "",
                payment.displayType.channel
            )

        return when (payment.displayType) {
            DisplayType.WeChatPay, DisplayType.WeChatPayQr -> {
                WechatPayTaskImpl().apply {
                    setPurchaseEventParametersBean(purchaseEventParams)
                }
            }

            DisplayType.Alipay, DisplayType.AlipayQr -> {
                AlipayTaskImpl().apply {
                    setPurchaseEventParametersBean(purchaseEventParams)
                }
            }

            DisplayType.CloudQuickPay -> {
                // The UnionPay-style task is looked up by service name through IscServiceManager.
                // On failure the error is logged and a toast is shown, then getOrThrow rethrows
                // it. performCheckout catches it and returns before the dialog is dismissed, so
                // the dialog stays open.
                kotlin.runCatching {
                    (IscServiceManager.getService("XDPaymentCN")
                        .getMethod("getUPPayTaskImpl").call() as AbsPayTask).apply {
                        setPurchaseEventParametersBean(purchaseEventParams)
                    }
                }.onFailure {
                    XDLogger.e("CloudQuickPay failed: ${it.message}")
                    ToastUtils.showShort(activity, "支付失败，请稍后再试")
                }.getOrThrow()
            }
        }
    }

}
