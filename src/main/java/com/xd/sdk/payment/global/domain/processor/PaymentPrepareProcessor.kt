/*
 * Turns a product id into one of three PrepareResult outcomes through a single RxJava chain: it
 * fetches Play product details, reads the billing country code, asks the backend whether a
 * third-party payment URL applies, and otherwise creates an internal order and scans existing
 * purchases. Errors from the country lookup and the third-party check are replaced with defaults,
 * so only the product query, order creation and purchase query can fail the returned Single. Order
 * creation writes the new trade number into the session's orderContext before the purchase scan
 * runs. Every price sent or returned comes from the product's first one-time purchase offer.
 */
package com.xd.sdk.payment.global.domain.processor

import android.app.Activity
import android.text.TextUtils
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.xd.intl.common.global.GlobalUserStore
import com.xd.sdk.common.utils.Res
import com.xd.intl.common.utils.WeChatUtils
import com.xd.intl.common.utils.XDConfigManager
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.payment.data.dto.request.CheckGoogleThirdPartyParams
import com.xd.sdk.payment.data.dto.request.ThirdPartyExtraParams
import com.xd.sdk.payment.data.dto.request.ThirdPartyUrlParams
import com.xd.sdk.payment.data.dto.response.GoogleThirdPartyConfig
import com.xd.sdk.payment.entities.CheckPayParams
import com.xd.sdk.payment.global.data.repository.BillingRepository
import com.xd.sdk.payment.global.data.repository.PaymentRepository
import com.xd.sdk.payment.global.internal.PaymentSession
import com.xd.sdk.payment.global.model.BillingException
import com.xd.sdk.payment.global.model.ProductPriceInfo
import com.xd.sdk.payment.scheme.ThirdPartyPaymentSchemeHandler
import com.xd.sdk.taptap.wrapper.TapSDKWrapper
import io.reactivex.Single
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * 支付准备处理器。
 *
 * 负责从 productId 到 LAUNCH_BILLING_FLOW 或 PROMOTION_FOUND 的完整准备流程：
 * 1. queryProductDetailsAsync — 获取商品信息
 * 2. getBillingConfigAsync — 获取国家码
 * 3. checkGoogleThirdPartyStatus — 检查第三方支付（可选）
 * 4. createInternalOrder — 创建内部订单
 * 5. queryPurchasesAsync — 检查未完成交易
 *
 * 不处理 launchBillingFlow。
 */
internal class PaymentPrepareProcessor(
    private val billingRepository: BillingRepository,
    private val paymentRepository: PaymentRepository,
) {

    /**
     * 第三方支付后的继续流程：createInternalOrder → checkPromotion → 结果。
     */
    fun continueAfterThirdParty(
        session: PaymentSession,
        productDetails: ProductDetails,
        productType: String
    ): Single<PrepareResult> {
        // Skips product lookup, country code and the third-party check, and reuses the
        // ProductDetails the caller already holds, so it goes straight to order creation.
        return continueBillingPrepare(session, productDetails, productType)
    }

    /**
     * 执行完整支付准备流程。
     */
    fun process(session: PaymentSession, productType: String): Single<PrepareResult> {
        // This id filters the product query here, and checkPromotion later compares purchases
        // against the same session.productId.
        val productId = session.productId

        // Step 1: 查询商品详情
        return billingRepository.queryProductDetailsAsync(listOf(productId), productType)
            .map { queryResult ->
                // 先检查是否有未获取到的商品
                queryResult.unfetchedProductList
                    .firstOrNull { it.productId == productId }
                    ?.let {
                        // An unfetched entry for the requested id fails the chain with its status
                        // code, even when productDetailsList also has entries.
                        throw BillingException.from(it.statusCode,
                            "Product unfetched: productId=$productId, statusCode=${it.statusCode}")
                    }
                // An exact id match wins; otherwise the first returned detail is used, which may
                // be another product; an empty list throws IllegalStateException.
                queryResult.productDetailsList.firstOrNull { it.productId == productId }
                    ?: queryResult.productDetailsList.firstOrNull()
                    ?: throw IllegalStateException("queryProductDetailsAsync returned empty for productId: $productId")
            }
            // Step 2: 获取国家码
            .flatMap { productDetails ->
                billingRepository.getBillingConfigAsync()
                    .map { billingConfig -> billingConfig.countryCode }
                    .doOnError { }
                    .onErrorReturnItem("") // 容错：国家码获取失败不影响主流程
                    .map { countryCode -> Pair(productDetails, countryCode) }
            }
            // Step 3: checkGoogleThirdPartyStatus
            .flatMap { (productDetails, countryCode) ->
                val thirdPartyParams = buildCheckThirdPartyParams(session, productDetails, countryCode)
                // Any error becomes GoogleThirdPartyConfig(null), whose null url sends the flow to
                // normal Play billing below.
                paymentRepository.checkGoogleThirdPartyStatus(thirdPartyParams, session.logTrace)
                    .map { config -> Pair(productDetails, config) }
                    .doOnError { }
                    .onErrorReturnItem(Pair(productDetails, GoogleThirdPartyConfig(null)))
            }
            // Step 4: 返回 PrepareResult（第三方支付 URL，或 createInternalOrder + checkPromotion）
            .flatMap { (productDetails, config) ->
                val thirdPartyUrl = config.url
                // A null url and an empty url both mean normal billing; only a non-empty url
                // yields ThirdPartyPayment without creating an order.
                if (!thirdPartyUrl.isNullOrEmpty()) {
                    // 第三方支付：返回 URL
                    Single.just<PrepareResult>(PrepareResult.ThirdPartyPayment(thirdPartyUrl, productDetails))
                } else {
                    // 普通支付：继续 BillingFlow 准备流程
                    continueBillingPrepare(session, productDetails, productType)
                }
            }
    }

    /**
     * 继续 BillingFlow 准备流程：createInternalOrder → checkPromotion。
     */
    private fun continueBillingPrepare(
        session: PaymentSession,
        productDetails: ProductDetails,
        productType: String
    ): Single<PrepareResult> {
        // Captured once so the same orderContext object that supplies the request fields also
        // receives the returned tradeNo.
        val orderContext = session.orderContext
        // buildCheckPayParams reads orderContext.orderId, so the request carries whatever value it
        // held before; on success that field is overwritten with tradeNo.
        return paymentRepository.createInternalOrder(
            buildCheckPayParams(session, productDetails),
            session.logTrace
        )
            .flatMap { checkPayResult ->
                orderContext.orderId = checkPayResult.tradeNo
                // 检查未完成交易
                checkPromotion(session, productDetails, productType)
            }
    }

    /**
     * Looks for a purchase of this product already in PURCHASED state with an empty orderId and
     * reports it as a promotion; only products[0] is compared, so a multi-product purchase matches
     * by its first product alone.
     */
    private fun checkPromotion(
        session: PaymentSession,
        productDetails: ProductDetails,
        productType: String
    ): Single<PrepareResult> {
        // Computed once before the query and shared by both result types.
        val priceInfo = extractPriceInfo(productDetails)
        return billingRepository.queryPurchasesAsync(productType)
            .map { purchaseList ->
                val promotedPurchase = purchaseList.firstOrNull { purchase ->
                    purchase.products.isNotEmpty() &&
                    purchase.products[0] == session.productId &&
                    purchase.purchaseState == Purchase.PurchaseState.PURCHASED &&
                    TextUtils.isEmpty(purchase.orderId)
                }
                // A matching purchase takes precedence, so LaunchBillingFlow is returned only when
                // no purchase passes every condition.
                if (promotedPurchase != null) {
                    PrepareResult.PromotionFound(promotedPurchase, productDetails, priceInfo)
                } else {
                    PrepareResult.LaunchBillingFlow(productDetails, priceInfo)
                }
            }
    }

    /**
     * Converts micros to units at two decimals with HALF_UP: 1_990_000 gives 1.99, 1_234_567 gives
     * 1.23, 1_235_000 gives 1.24; with no offer the result is 0.0 and "USD".
     */
    private fun extractPriceInfo(productDetails: ProductDetails): ProductPriceInfo {
        val offerDetails = extractSelectedOfferDetails(productDetails)
        val priceInfo = if (offerDetails != null) {
            // priceAmountMicros 是微单位（1 USD = 1,000,000 micros），需除以 1,000,000
            val priceAmount = BigDecimal(offerDetails.priceAmountMicros)
                .divide(BigDecimal.valueOf(1_000_000), 2, RoundingMode.HALF_UP)
                .toDouble()
            val currencyCode = offerDetails.priceCurrencyCode
            priceAmount to currencyCode
        } else {
            0.0 to "USD"
        }
        return ProductPriceInfo(priceInfo.first, priceInfo.second)
    }

    /**
     * Only the first one-time offer is considered; a product with no one-time offers yields null,
     * and every caller then falls back to its own defaults.
     */
    private fun extractSelectedOfferDetails(productDetails: ProductDetails): ProductDetails.OneTimePurchaseOfferDetails? {
        return productDetails.oneTimePurchaseOfferDetailsList?.firstOrNull()
    }

    private fun buildCheckPayParams(
        session: PaymentSession,
        productDetails: ProductDetails
    ): CheckPayParams {
        val orderContext = session.orderContext
        val offerDetails = extractSelectedOfferDetails(productDetails)
        // With no offer the order request sends "USD", "0" and "0"; priceAmount is the
        // formattedPrice display string, not a number.
        val currencyCode = offerDetails?.priceCurrencyCode ?: "USD"
        val priceAmount = offerDetails?.formattedPrice ?: "0"
        val priceMicros = offerDetails?.priceAmountMicros?.toString() ?: "0"

        // Arguments are positional and must follow the CheckPayParams constructor order; the user
        // id is an empty string when no XD user is logged in.
        return CheckPayParams(
            orderContext.roleId,
            orderContext.serverId,
            2,
            currencyCode,
            orderContext.orderType,
            orderContext.gameOrderId,
            0,
            orderContext.productId,
            orderContext.ext,
            GlobalUserStore.INSTANCE.getCurrentXDUser()?.id ?: "",
            orderContext.orderId,
            session.logTrace.eventSessionId,
            priceAmount,
            priceMicros,
        )
    }

    private fun buildCheckThirdPartyParams(
        session: PaymentSession,
        productDetails: ProductDetails,
        countryCode: String
    ): CheckGoogleThirdPartyParams {
        val orderContext = session.orderContext
        val cpOrderId = orderContext.gameOrderId
        val ext = orderContext.ext
        val roleId = orderContext.roleId
        val serverId = orderContext.serverId

        val offerDetails = extractSelectedOfferDetails(productDetails)
        // Unlike buildCheckPayParams, a missing offer gives an empty currency and 0 micros here
        // rather than "USD".
        val currencyCode = offerDetails?.priceCurrencyCode ?: ""
        val priceMicros = offerDetails?.priceAmountMicros ?: 0L

        val thirdPartyUrlParams = buildThirdPartyUrlParams(session, cpOrderId, ext)
        // The product id and raw micros are sent unconverted, so the backend receives the same
        // micros value that extractPriceInfo divides by 1,000,000.
        val thirdPartyExtra = ThirdPartyExtraParams(productDetails.productId, priceMicros)

        return CheckGoogleThirdPartyParams(
            countryCode = countryCode,
            currency = currencyCode,
            productSkuCode = productDetails.productId,
            roleId = roleId,
            serverId = serverId,
            urlParams = thirdPartyUrlParams,
            extra = thirdPartyExtra,
        )
    }

    private fun buildThirdPartyUrlParams(
        session: PaymentSession,
        cpOrderId: String,
        ext: String
    ): ThirdPartyUrlParams {
        val xdConfig = XDConfigManager.getInstance().xdConfig
        val appId = xdConfig?.appId ?: ""
        val regionCode = EnvHelper.getTargetCountryOrRegion()
        // An empty region code is sent as null rather than as an empty string.
        val region = if (TextUtils.isEmpty(regionCode)) null else regionCode
        // In the CN region, cloud is checked before sandbox, so a run reporting both is sent as
        // "cloud"; every other region sends "android_third".
        val runType = if (XDConfigManager.getInstance().isRegionTypeCN()) {
            when {
                TapSDKWrapper.isRunInCloud() -> "cloud"
                TapSDKWrapper.isRunInSandbox() -> "sandbox"
                else -> "local"
            }
        } else {
            "android_third"
        }

        val activity: Activity? = session.activity
        // Without an activity the WeChat check cannot run, so hasWxApp is "0" whether or not the
        // app is installed.
        val hasWeChat = if (activity != null && WeChatUtils.isWeChatAppInstalled(activity)) "1" else "0"

        // The scheme URI is built from ThirdPartyPaymentSchemeHandler and passed to the backend
        // with the other URL parameters.
        val scheme = ThirdPartyPaymentSchemeHandler.buildSchemeUri()

        // Fields are named, so their order here does not matter; cpOrderId and ext come straight
        // from orderContext without checks for empty values.
        return ThirdPartyUrlParams(
            cpOrderId = cpOrderId,
            ext = ext,
            region = region,
            appId = appId,
            language = Res.lang,
            xdSessionId = session.logTrace.eventSessionId,
            xdVersionName = "7.7.0",
            os = "Android",
            hasWxApp = hasWeChat,
            scheme = scheme,
            runType = runType,
        )
    }
}
