/*
 * Routes payment redirects that come back into the app to SchemeCCTActivity. canHandle accepts a
 * URI by host and path. handle logs the URL against the active web trace and starts
 * SchemeCCTActivity with the whole URI. buildSchemeUri produces a URI with that same authority and
 * path, so canHandle accepts what it builds.
 */
package com.xd.sdk.payment.scheme

import android.app.Activity
import android.content.Intent
import android.net.Uri

import com.xd.intl.payment.ui.SchemeCCTActivity
import com.xd.sdk.core.scheme.SchemeDispatcher
import com.xd.sdk.core.scheme.SchemeHandler
import com.xd.sdk.core.scheme.SchemeResult
import com.xd.sdk.payment.analytics.PaymentLogger

/**
 * 第三方支付 Scheme 处理器
 *
 * 处理路径为 /thirdPartyPayment 的 scheme，
 * 将 URL 交给 SchemeCCTActivity，由它转给等待中的支付页。
 */
class ThirdPartyPaymentSchemeHandler : SchemeHandler {

    override fun canHandle(uri: Uri): Boolean {
        return uri.host == "xd.web.dispatcher" && uri.path == SCHEME_PATH
    }

    override fun handle(activity: Activity, uri: Uri): SchemeResult {
        val url = uri.toString()

        PaymentLogger.receivedWebSchemeData(PaymentLogger.activeWebTrace, url)

        val intent = Intent(activity, SchemeCCTActivity::class.java).apply {
            action = SchemeCCTActivity.INTENT_ACTION_CCT_REDIRECT
            data = uri
            // An existing SchemeCCTActivity receives the URL through onNewIntent instead of a new
            // copy being stacked.
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        }
        activity.startActivity(intent)

        // Success is reported as soon as the activity is started, before any payment outcome is
        // known.
        return SchemeResult.Success()
    }

    companion object {
        private const val SCHEME_PATH = "/thirdPartyPayment"

        fun buildSchemeUri(): String = Uri.Builder()
            .scheme(SchemeDispatcher.getCommonScheme())
            .authority("xd.web.dispatcher")
            .path(SCHEME_PATH)
            .toString()
    }
}
