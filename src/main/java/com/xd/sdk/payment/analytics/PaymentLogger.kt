/*
 * Turns milestones of a payment flow into cloud log events, each tagged with the trace's session,
 * order and channel data. Every public method first builds a fresh base property set from the
 * optional trace through generateCloudLogProperties. It then adds or re-sets event-specific keys
 * and passes the set to logEvent. logEvent stamps a log id and event name, sends the set through
 * CloudLogHelper and writes a matching info line through XDLogger. Trace fields are read at call
 * time, so callers must fill the trace before the event they want it to describe. The lazily
 * cached session region is shared by all events.
 */
package com.xd.sdk.payment.analytics

import android.content.pm.ResolveInfo
import android.text.TextUtils

import com.xd.sdk.common.utils.CurrentSessionDataManager
import com.xd.sdk.core.analytics.aliyun.CloudLogHelper
import com.xd.sdk.core.analytics.aliyun.CloudLogProperties
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.core.utils.LifeUtil

object PaymentLogger {
    /**
     * Written under the "tag" key of every event, because every event starts from
     * generateCloudLogProperties.
     */
    private const val LOG_TAG = "sdkcharge"

    @Volatile
    @JvmStatic
    var activeWebTrace: PaymentLogTrace? = null

    // Region picked for the current session, resolved once on first use
    private val currentSelectedRegion: String by lazy {
        // Kotlin's default lazy is synchronized, so this lookup runs once per process. A missing
        // region becomes "" and stays cached, so a region chosen later in the session is not
        // picked up.
        val curSessionRegionInfo = CurrentSessionDataManager.getInstance().getCurSessionRegionInfo()
        curSessionRegionInfo?.countryCode ?: ""
    }

    @JvmStatic
    fun callCCTPageInfo(trace: PaymentLogTrace?, resolveInfoParam: ResolveInfo?) {
        // Records which activity and app answered a Custom Tabs page intent, as extra keys on the
        // base set. A null ResolveInfo still sends the event with only the trace fields.
        val cloudLogProperties = generateCloudLogProperties(trace)
        resolveInfoParam?.let {
            cloudLogProperties.set("resolve_info", it.toString())
            val activityInfo = it.activityInfo
            // Inside this run block, name and packageName are the ActivityInfo's own fields. The
            // nested applicationInfo run below shadows them with the ApplicationInfo's fields.
            activityInfo?.run {
                cloudLogProperties.set("activity_info", toString())
                cloudLogProperties.set("activity_name", name ?: "")
                cloudLogProperties.set("activity_package_name", packageName ?: "")
                applicationInfo?.run {
                    cloudLogProperties.set("app_info", toString())
                    cloudLogProperties.set("app_name", name ?: "")
                    cloudLogProperties.set("app_package_name", packageName ?: "")
                }
                // loadLabel goes through the app's PackageManager. Any exception is swallowed so
                // the event is still sent, just without app_label_name.
                try {
                    val applicationLabel =
                        resolveInfoParam.loadLabel(LifeUtil.getApp().packageManager)
                    cloudLogProperties.set(
                        "app_label_name",
                        applicationLabel.toString()
                    )
                } catch (_: Exception) {
                }
            }
        }
        logEvent(trace, "sdkcharge_ask_cct_page_info", cloudLogProperties)
    }

    @JvmStatic
    fun callPaymentPage(trace: PaymentLogTrace?) {
        val cloudLogProperties = generateCloudLogProperties(trace)
        logEvent(trace, "sdkcharge_ask_pay_period", cloudLogProperties)
    }

    @JvmStatic
    fun cancelByCreateDirectly(trace: PaymentLogTrace?) {
        val cloudLogProperties = generateCloudLogProperties(trace)
        logEvent(
            trace,
            "sdkcharge_cancel_by_create_direct_from_scheme_page",
            cloudLogProperties
        )
    }

    @JvmStatic
    fun cancelByNoActivityException(trace: PaymentLogTrace?, url: String?) {
        val cloudLogProperties = generateCloudLogProperties(trace)
        // A null url is logged as an empty string rather than leaving the key out.
        cloudLogProperties.set("url", url ?: "")
        logEvent(
            trace,
            "sdkcharge_cancel_by_no_cct_support_exception",
            cloudLogProperties
        )
    }

    @JvmStatic
    fun changePayChannel(trace: PaymentLogTrace?, pickChannel: String) {
        val cloudLogProperties = generateCloudLogProperties(trace)
        // Records the channel the user switched to, while pay_channel still holds the trace's
        // channel from before the switch.
        cloudLogProperties.set("pick_channel", pickChannel)
        logEvent(trace, "sdkcharge_change_pay_channel", cloudLogProperties)
    }

    @JvmStatic
    fun channelPreCheck(trace: PaymentLogTrace?) {
        val cloudLogProperties = generateCloudLogProperties(trace)
        logEvent(trace, "sdkcharge_channel_pre_check", cloudLogProperties)
    }

    @JvmStatic
    fun channelPreCheckFailed(trace: PaymentLogTrace?, reason: String?) {
        val cloudLogProperties = generateCloudLogProperties(trace)
        // A null reason becomes "", and logEvent then leaves it out of the local info line because
        // it is empty.
        cloudLogProperties.set("reason", reason ?: "")
        logEvent(trace, "sdkcharge_channel_pre_check_fail", cloudLogProperties)
    }

    @JvmStatic
    fun checkThird(trace: PaymentLogTrace?) {
        val cloudLogProperties = generateCloudLogProperties(trace)
        logEvent(trace, "sdkcharge_check_third", cloudLogProperties)
    }

    @JvmStatic
    fun checkThirdFailed(trace: PaymentLogTrace?, reason: String?) {
        val cloudLogProperties = generateCloudLogProperties(trace)
        cloudLogProperties.set("reason", reason ?: "")
        logEvent(trace, "sdkcharge_check_third_fail", cloudLogProperties)
    }

    @JvmStatic
    fun clickWebPayBack(trace: PaymentLogTrace?) {
        val cloudLogProperties = generateCloudLogProperties(trace)
        logEvent(
            trace,
            "sdkcharge_click_back",
            cloudLogProperties
        )
    }

    @JvmStatic
    fun consumePurchaseFailed(
        trace: PaymentLogTrace?,
        productId: String,
        tradeNo: String,
        paymentOrderId: String?,
        reason: String?
    ) {
        // product_id, order_id and payment_order_id were already filled from the trace. These
        // later calls write the caller's values under the same keys.
        val cloudLogProperties = generateCloudLogProperties(trace)
        cloudLogProperties.set("product_id", productId)
        cloudLogProperties.set("order_id", tradeNo)
        cloudLogProperties.set("payment_order_id", paymentOrderId ?: "")
        cloudLogProperties.set("reason", reason ?: "")
        logEvent(
            trace,
            "sdkcharge_payment_consume_fail",
            cloudLogProperties
        )
    }

    @JvmStatic
    fun consumePurchaseSuccess(
        trace: PaymentLogTrace?,
        productId: String,
        tradeNo: String,
        paymentOrderId: String?,
    ) {
        // Same key pattern as the consume-fail event, minus reason, so success and failure rows
        // can be matched by order_id.
        val cloudLogProperties = generateCloudLogProperties(trace)
        cloudLogProperties.set("product_id", productId)
        cloudLogProperties.set("order_id", tradeNo)
        cloudLogProperties.set("payment_order_id", paymentOrderId ?: "")
        logEvent(
            trace,
            "sdkcharge_payment_consume_success",
            cloudLogProperties
        )
    }

    @JvmStatic
    fun createOrder(
        trace: PaymentLogTrace?,
    ) {
        val cloudLogProperties = generateCloudLogProperties(trace)
        logEvent(
            trace,
            "sdkcharge_order_request",
            cloudLogProperties
        )
    }

    @JvmStatic
    fun fallbackToWebPay(
        trace: PaymentLogTrace?,
    ) {
        // The trace itself is changed before the properties are built. This event and every later
        // event logged with the same trace report platform "Web" with empty type and channel. A
        // null trace skips the change, and all those fields are logged as "".
        trace?.let {
            it.paymentPlatform = "Web"
            it.paymentType = ""
            it.paymentChannel = ""
        }
        val cloudLogProperties = generateCloudLogProperties(trace)
        logEvent(
            trace,
            "sdkcharge_fallback_to_web",
            cloudLogProperties
        )
    }

    /**
     * A new CloudLogProperties is made on every call, so keys added for one event never carry over
     * into another. With a null trace, every trace-based value is "" and only tag and pick_country
     * hold data.
     */
    private fun generateCloudLogProperties(trace: PaymentLogTrace?): CloudLogProperties {
        val cloudLogProperties = CloudLogProperties()
        cloudLogProperties.set("tag", LOG_TAG)
        cloudLogProperties.set("event_session_id", trace?.eventSessionId ?: "")
        cloudLogProperties.set("product_id", trace?.productId ?: "")
        cloudLogProperties.set("order_id", trace?.tradeNo ?: "")
        cloudLogProperties.set("payment_order_id", trace?.bankTradeNo ?: "")
        cloudLogProperties.set("pay_platform", trace?.paymentPlatform ?: "")
        cloudLogProperties.set("pay_type", trace?.paymentType ?: "")
        cloudLogProperties.set("pay_channel", trace?.paymentChannel ?: "")
        cloudLogProperties.set("pick_country", currentSelectedRegion)
        return cloudLogProperties
    }

    @JvmStatic
    fun getInstance(): PaymentLogger {
        // Returns the object itself, for callers that expect an instance-style accessor.
        return PaymentLogger
    }

    /**
     * Shared sink for every event. It finishes the property set, sends it to the cloud log, then
     * writes a short local line.
     */
    private fun logEvent(trace: PaymentLogTrace?, eventName: String, logProperties: CloudLogProperties) {
        val currentSessionId = trace?.eventSessionId ?: ""
        // The log id joins the session id, the event name and the current millisecond. For
        // example, "s1", "sdkcharge_done" and 12345 give "s1sdkcharge_done12345". With a null
        // trace, the id starts with the event name. Two events with the same name, session and
        // millisecond get the same id.
        logProperties.set(
            "logid",
            currentSessionId + eventName + System.currentTimeMillis()
        ) //设置logid
        logProperties.set("name", eventName) //事件名称
        // The cloud send happens before the local line is built, so a failure while reading reason
        // below cannot stop the event from being sent.
        CloudLogHelper.logEvent(logProperties)
        //打日志
        val logMsg =
            StringBuilder("send log event : $eventName, -- $currentSessionId")
        // Any exception from reading reason is swallowed, so the info line is still written, just
        // without the reason part.
        try {
            val reason = logProperties.getString("reason")
            if (!TextUtils.isEmpty(reason)) {
                logMsg.append(", reason: ").append(reason)
            }
        } catch (_: Exception) {
        }
        XDLogger.i(logMsg.toString())
    }

    @JvmStatic
    fun logPaymentRequest(trace: PaymentLogTrace?) {
        // The debug line appears only when EnvHelper reports debuggable logging. The cloud event
        // is sent either way.
        if (EnvHelper.isLogDebuggable()) {
            XDLogger.d("paymentStart call: ${trace?.eventSessionId}")
        }
        logEvent(trace, "sdkcharge_request", generateCloudLogProperties(trace))
    }

    @JvmStatic
    fun logWebCreateOrder(trace: PaymentLogTrace?, payType: String?, payChannel: String?, platform: String?) {
        val cloudLogProperties = generateCloudLogProperties(trace)
        // The platform argument is written under pick_country, after the base set stored the
        // cached session region there.
        cloudLogProperties.set("pick_country", platform ?: "")
        cloudLogProperties.set("pay_type", payType ?: "")
        cloudLogProperties.set("pay_channel", payChannel ?: "")
        logEvent(trace, "sdkcharge_order_request", cloudLogProperties)
    }

    @JvmStatic
    fun logWebOrderCreateFailed(trace: PaymentLogTrace?, payType: String?, payChannel: String?, platform: String?, reason: String?) {
        val cloudLogProperties = generateCloudLogProperties(trace)
        // status is always sent as an empty string here. orderCreateFailed, by contrast, takes a
        // status code from its caller.
        cloudLogProperties.set("status", "")
        cloudLogProperties.set("pick_country", platform ?: "")
        cloudLogProperties.set("pay_type", payType ?: "")
        cloudLogProperties.set("pay_channel", payChannel ?: "")
        cloudLogProperties.set("reason", reason ?: "")
        logEvent(trace, "sdkcharge_order_create_fail", cloudLogProperties)
    }

    @JvmStatic
    fun logWebOrderCreateSuccess(trace: PaymentLogTrace?, payType: String?, payChannel: String?, platform: String?) {
        val cloudLogProperties = generateCloudLogProperties(trace)
        cloudLogProperties.set("pick_country", platform ?: "")
        cloudLogProperties.set("pay_type", payType ?: "")
        cloudLogProperties.set("pay_channel", payChannel ?: "")
        logEvent(trace, "sdkcharge_order_create_success", cloudLogProperties)
    }

    @JvmStatic
    fun lostOrderSupplyMatched(trace: PaymentLogTrace?) {
        val cloudLogProperties = generateCloudLogProperties(trace)
        logEvent(trace, "sdkcharge_lost_order_matched", cloudLogProperties)
    }

    @JvmStatic
    fun lostOrderSupplyNotFound(trace: PaymentLogTrace?) {
        val cloudLogProperties = generateCloudLogProperties(trace)
        logEvent(trace, "sdkcharge_lost_order_not_found", cloudLogProperties)
    }

    @JvmStatic
    fun lostOrderSupplyStart(trace: PaymentLogTrace?) {
        val cloudLogProperties = generateCloudLogProperties(trace)
        logEvent(trace, "sdkcharge_lost_order_start", cloudLogProperties)
    }

    @JvmStatic
    fun openChannelPreCheckWeb(trace: PaymentLogTrace?) {
        // Builds the base set inline, because no extra keys are needed.
        logEvent(
            trace,
            "sdkcharge_open_channel_pre_check_web",
            generateCloudLogProperties(trace)
        )
    }

    @JvmStatic
    fun openWeb(trace: PaymentLogTrace?) {
        logEvent(
            trace,
            "sdkcharge_open_web",
            generateCloudLogProperties(trace)
        )
    }

    @JvmStatic
    fun orderCreateFailed(trace: PaymentLogTrace?, statusCode: String, reason: String?) {
        val cloudLogProperties = generateCloudLogProperties(trace)
        cloudLogProperties.set("status", statusCode)
        cloudLogProperties.set("reason", reason ?: "")
        logEvent(trace, "sdkcharge_order_create_fail", cloudLogProperties)
    }

    @JvmStatic
    fun orderCreateSuccess(trace: PaymentLogTrace?) {
        logEvent(
            trace,
            "sdkcharge_order_create_success",
            generateCloudLogProperties(trace)
        )
    }

    @JvmStatic
    fun paymentComplete(trace: PaymentLogTrace?) {
        logEvent(
            trace,
            "sdkcharge_done",
            generateCloudLogProperties(trace)
        )
    }

    @JvmStatic
    fun paymentFailed(trace: PaymentLogTrace?, statusCode: String, reason: String?) {
        val cloudLogProperties = generateCloudLogProperties(trace)
        cloudLogProperties.set("status", statusCode)
        cloudLogProperties.set("reason", reason ?: "")
        logEvent(trace, "sdkcharge_fail", cloudLogProperties)
    }

    @JvmStatic
    fun pendingPurchaseEnd(trace: PaymentLogTrace?) {
        val cloudLogProperties = generateCloudLogProperties(trace)
        logEvent(trace, "sdkcharge_pending_purchase_end", cloudLogProperties)
    }

    @JvmStatic
    fun pendingPurchaseFailed(trace: PaymentLogTrace?, reason: String?) {
        val cloudLogProperties = generateCloudLogProperties(trace)
        cloudLogProperties.set("reason", reason ?: "")
        logEvent(trace, "sdkcharge_pending_purchase_fail", cloudLogProperties)
    }

    @JvmStatic
    fun pendingPurchaseProcess(
        trace: PaymentLogTrace?,
        pendingProductId: String,
        pendingIndex: Int,
        pendingTotal: Int
    ) {
        // Index and total are converted to strings, so 2 of 5 is logged as pending_index "2" and
        // pending_total "5". The same product id may repeat across entries, so the index is what
        // tells entries apart.
        val cloudLogProperties = generateCloudLogProperties(trace)
        cloudLogProperties.set("pending_product_id", pendingProductId)
        cloudLogProperties.set("pending_index", "$pendingIndex")
        cloudLogProperties.set("pending_total", "$pendingTotal")
        logEvent(trace, "sdkcharge_pending_purchase_process", cloudLogProperties)
    }

    @JvmStatic
    fun pendingPurchaseStart(trace: PaymentLogTrace?) {
        val cloudLogProperties = generateCloudLogProperties(trace)
        logEvent(trace, "sdkcharge_pending_purchase_start", cloudLogProperties)
    }

    @JvmStatic
    fun promotionExchangeStart(trace: PaymentLogTrace?) {
        val cloudLogProperties = generateCloudLogProperties(trace)
        logEvent(
            trace,
            "sdkcharge_promotion_exchange_start",
            cloudLogProperties
        )
    }

    @JvmStatic
    fun promotionPurchaseRestoreStart(trace: PaymentLogTrace?) {
        val cloudLogProperties = generateCloudLogProperties(trace)
        logEvent(
            trace,
            "sdkcharge_promotion_restore_start",
            cloudLogProperties
        )
    }

    @JvmStatic
    fun receivePurchaseToken(trace: PaymentLogTrace?) {
        logEvent(
            trace,
            "sdkcharge_payment_issue",
            generateCloudLogProperties(trace)
        )
    }

    @JvmStatic
    fun receivedWebSchemeData(trace: PaymentLogTrace?, url: String?) {
        val cloudLogProperties = generateCloudLogProperties(trace)
        // The received url goes under extra_url, not url, unlike cancelByNoActivityException.
        cloudLogProperties.set("extra_url", url ?: "")
        logEvent(trace, "sdkcharge_cct_received_scheme_data", cloudLogProperties)
    }

    @JvmStatic
    fun refreshByReceivedBroadcast(trace: PaymentLogTrace?, url: String?) {
        val cloudLogProperties = generateCloudLogProperties(trace)
        cloudLogProperties.set("extra_url", url ?: "")
        logEvent(trace, "sdkcharge_refresh_by_received_broadcast", cloudLogProperties)
    }

    @JvmStatic
    fun repayStart(trace: PaymentLogTrace?) {
        val cloudLogProperties = generateCloudLogProperties(trace)
        logEvent(trace, "sdkcharge_repay_start", cloudLogProperties)
    }

    @JvmStatic
    fun restoreStart(trace: PaymentLogTrace?) {
        val cloudLogProperties = generateCloudLogProperties(trace)
        logEvent(trace, "sdkcharge_restore_start", cloudLogProperties)
    }

    @JvmStatic
    fun restoreTip(trace: PaymentLogTrace?) {
        val cloudLogProperties = generateCloudLogProperties(trace)
        logEvent(trace, "sdkcharge_restore_tip", cloudLogProperties)
    }


    @JvmStatic
    fun startConsumePurchase(
        trace: PaymentLogTrace?,
        productId: String,
        tradeNo: String,
        paymentOrderId: String?,
    ) {
        // Opens the consume sequence. The order ids come from the arguments, so this event is
        // accurate even if the trace was built before the purchase ids were known.
        val cloudLogProperties = generateCloudLogProperties(trace)
        cloudLogProperties.set("product_id", productId)
        cloudLogProperties.set("order_id", tradeNo)
        cloudLogProperties.set("payment_order_id", paymentOrderId ?: "")
        logEvent(
            trace,
            "sdkcharge_payment_consume_start",
            cloudLogProperties
        )
    }

    @JvmStatic
    fun uploadPurchaseToken(
        trace: PaymentLogTrace?,
        productId: String,
        tradeNo: String,
        bankTradeNo: String,
    ) {
        // bankTradeNo is non-null here, unlike the consume events. It is written as given under
        // payment_order_id.
        val cloudLogProperties = generateCloudLogProperties(trace)
        cloudLogProperties.set("product_id", productId)
        cloudLogProperties.set("order_id", tradeNo)
        cloudLogProperties.set("payment_order_id", bankTradeNo)
        logEvent(
            trace,
            "sdkcharge_receipt_report",
            cloudLogProperties
        )
    }

    @JvmStatic
    fun uploadPurchaseTokenFailed(
        trace: PaymentLogTrace?,
        productId: String,
        tradeNo: String,
        bankTradeNo: String,
        statusCode: String,
        reason: String?
    ) {
        val cloudLogProperties = generateCloudLogProperties(trace)
        cloudLogProperties.set("product_id", productId)
        cloudLogProperties.set("order_id", tradeNo)
        cloudLogProperties.set("payment_order_id", bankTradeNo)
        // The caller's status code goes under status, next to reason, so an upload failure can be
        // filtered by its code.
        cloudLogProperties.set("status", statusCode)
        cloudLogProperties.set("reason", reason ?: "")
        logEvent(
            trace,
            "sdkcharge_payment_upload_fail",
            cloudLogProperties
        )
    }

    @JvmStatic
    fun uploadPurchaseTokenSuccess(
        trace: PaymentLogTrace?,
        productId: String,
        tradeNo: String,
        bankTradeNo: String,
    ) {
        // Mirrors the upload-failure event with the same id keys, so success and failure rows for
        // one order share order_id.
        val cloudLogProperties = generateCloudLogProperties(trace)
        cloudLogProperties.set("product_id", productId)
        cloudLogProperties.set("order_id", tradeNo)
        cloudLogProperties.set("payment_order_id", bankTradeNo)
        logEvent(
            trace,
            "sdkcharge_payment_upload_success",
            cloudLogProperties
        )
    }

    @JvmStatic
    fun webPaymentCancelByResume(trace: PaymentLogTrace?) {
        // Logged with only the base trace fields. The event name alone marks a web payment
        // cancelled when the host screen resumed.
        logEvent(
            trace,
            "sdkcharge_cct_pay_cancel_on_resume",
            generateCloudLogProperties(trace)
        )
    }



}
