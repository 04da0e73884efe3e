/*
 * Opens a URL passed in the intent in a Chrome custom tab, falls back to a plain ACTION_VIEW
 * intent, and closes itself once the user comes back. CCTActivityHelper supplies the session and a
 * connection callback that is used to prefetch the URL. The shouldCloseCustomTab flag ties
 * onCreate and onResume together, so the activity survives its first resume and finishes on the
 * next one.
 */
package com.xd.intl.common.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.xd.intl.common.cct.CCTActivityHelper
import com.xd.intl.common.cct.CustomTabUtils
import com.xd.intl.common.cct.XDCustomTab
import com.xd.intl.common.utils.XDLogger

/**
 * 外链
 */
class WebFuncCustomTabActivity : Activity(), CCTActivityHelper.IConnectionCallback {
    companion object {
        const val EXTRA_LAUNCH_URL = "extra_launch_url"
        fun launch(activity: Activity, url: String) {
            activity.startActivity(Intent(activity, WebFuncCustomTabActivity::class.java).apply {
                putExtra(EXTRA_LAUNCH_URL, url)
            })
        }
    }

    private var mCCTActivityHelper: CCTActivityHelper? = null
    /**
     * A missing extra becomes an empty string, which onCreate treats as a reason to finish.
     */
    private val launchUrl: String by lazy { intent.getStringExtra(EXTRA_LAUNCH_URL) ?: "" }
    private var shouldCloseCustomTab = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mCCTActivityHelper = CCTActivityHelper().apply {
            setConnectionCallback(this@WebFuncCustomTabActivity)
        }

        if (launchUrl.isEmpty()) {
            XDLogger.w("WebFuncCustomTabActivity launchUrl is empty, finish activity")
            finish()
            return
        }
        val opened = XDCustomTab(launchUrl, mCCTActivityHelper?.session).openCustomTab(this, CustomTabUtils.getChromePackage())
        // Cleared so that the onResume right after onCreate does not finish. That resume resets
        // the flag to true, and the resume after the tab closes then finishes.
        shouldCloseCustomTab = false
        if (!opened) {
            XDLogger.w("WebFuncCustomTabActivity could not open custom tab, finish activity")
            // Runs only when no tab opened; a failure to start a browser is just logged, and the
            // activity finishes either way.
            runCatching {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(launchUrl)))
            }.exceptionOrNull()?.apply { XDLogger.e("WebFuncCustomTabActivity openBrowser failed: $message") }
            finish()
        }
    }

    override fun onCustomTabsConnected() {
        launchUrl.takeIf { it.isNotEmpty() }?.let {
            runCatching { mCCTActivityHelper?.mayLaunchUrl(Uri.parse(it), null, null) }
                .exceptionOrNull()?.apply {
                    // The prefetch is only a hint: a failure is logged and goes no further.
                    XDLogger.w("WebFuncCustomTabActivity mayLaunchUrl failed: $message")
                }
        }
    }

    override fun onCustomTabsDisconnected() {}

    override fun onDestroy() {
        super.onDestroy()
        mCCTActivityHelper?.setConnectionCallback(null)
    }

    override fun onResume() {
        super.onResume()
        if (shouldCloseCustomTab) {
            finish()
        } else shouldCloseCustomTab = true
    }

    override fun onStop() {
        super.onStop()
        mCCTActivityHelper?.unbindCustomTabsService(this)
    }
}
