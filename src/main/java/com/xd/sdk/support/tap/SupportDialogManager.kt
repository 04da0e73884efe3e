package com.xd.sdk.support.tap

import android.app.Activity
import android.app.Dialog
import android.webkit.WebView
import java.lang.ref.WeakReference

/**
 * Shows a support page that is not the SDK's own in a full-screen web dialog over the activity
 * set last.
 */
object SupportDialogManager {
    private var activityRef: WeakReference<Activity>? = null

    @JvmStatic
    fun setActivity(activity: Activity) {
        activityRef = WeakReference(activity)
    }

    @JvmStatic
    fun showDialog(url: String) {
        val activity = activityRef?.get()?.takeUnless { it.isFinishing } ?: return
        val webView = WebView(activity).apply {
            settings.javaScriptEnabled = true
            loadUrl(url)
        }
        Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen).apply {
            setContentView(webView)
            setOnDismissListener { webView.destroy() }
        }.show()
    }
}
