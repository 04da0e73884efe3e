package com.xd.sdk.common.ui

import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import com.xd.sdk.common.R
import com.xd.sdk.core.ui.SafeNotchScreenBaseActivity

/**
 * A full-screen web page: its WebView, a close button and an error view that asks the subclass
 * to load again when tapped.
 */
abstract class XDWebViewActivity : SafeNotchScreenBaseActivity() {

    protected var webView: WebView? = null
    protected var llErrorView: LinearLayout? = null

    override val contentLayoutResId: Int
        get() = R.layout.xd_activity_web_view

    override fun initView(view: View) {
        webView = view.findViewById<WebView>(R.id.xd_web_view)?.apply {
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
        }
        view.findViewById<TextView>(R.id.tv_error_tips)?.setText(R.string.tds_network_error_retry)
        llErrorView = view.findViewById<LinearLayout>(R.id.ll_error_view)?.apply {
            setOnClickListener { errorReload() }
        }
        view.findViewById<View>(R.id.iv_close)?.setOnClickListener { finish() }
    }

    /** The error view was tapped: load the page again. */
    abstract fun errorReload()

    override fun onBackPressed() {
        if (webView?.canGoBack() == true) webView?.goBack() else super.onBackPressed()
    }

    override fun onDestroy() {
        webView?.destroy()
        webView = null
        super.onDestroy()
    }
}
