/*
 * Keeps one process-wide loading dialog, driven by the static showLoading and dismissLoading. Each
 * show cancels the pending show and timeout, then runs a show action at once on the main thread or
 * posts it there. That action replaces any dialog already shown. Each show also posts a timeout
 * that calls dismiss, so the dialog closes after timeoutMs (15 s by default) unless it is shown
 * again first.
 */
package com.xd.sdk.core.widget

import android.app.Activity
import android.os.Handler
import android.os.Looper

import com.xd.sdk.core.log.XDLogger

internal class LoadingManager private constructor() {
    private var loadingDialog: LoadingDialog? = null
    /**
     * Bound to the main looper, so posted shows, dismissals and timeouts run on the UI thread.
     */
    private val _handler = Handler(Looper.getMainLooper())
    /**
     * Holds a show that has been posted but has not run yet, so dismiss can remove it before it
     * appears.
     */
    private var currentShowRunnable: Runnable? = null
    private var timeoutRunnable: Runnable? = null

    companion object {

        private const val DEFAULT_TIMEOUT_MS = 15_000L

        @Volatile
        private var instance: LoadingManager? = null

        /**
         * Double-checked locking; the volatile field lets the unlocked read see a fully built
         * instance.
         */
        private fun getInstance(): LoadingManager {
            return instance ?: synchronized(LoadingManager::class) {
                instance ?: LoadingManager().also { instance = it }
            }
        }

        @JvmStatic
        @JvmOverloads
        fun showLoading(activity: Activity?, timeoutMs: Long = DEFAULT_TIMEOUT_MS) {
            getInstance().show(activity, timeoutMs)
        }

        @JvmStatic
        fun dismissLoading() {
            getInstance().dismiss()
        }
    }

    private fun dismissDialog() {
        runCatching {
            // dismissAllowingStateLoss does not throw when the activity has already saved its
            // state; any other failure is logged.
            loadingDialog?.dismissAllowingStateLoss()
            loadingDialog = null
        }.onFailure {
            XDLogger.w("dismissLoading error: $it")
        }
    }

    internal fun dismiss() {
        currentShowRunnable?.let { _handler.removeCallbacks(it); currentShowRunnable = null }
        timeoutRunnable?.let { _handler.removeCallbacks(it); timeoutRunnable = null }
        // Off the main thread, the dismissal is posted, so it runs after any show already queued
        // on the handler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dismissDialog()
        } else {
            _handler.post { dismissDialog() }
        }
    }

    internal fun show(activity: Activity?, timeoutMs: Long = DEFAULT_TIMEOUT_MS) {
        // This returns before the old timeout is removed, so an earlier dialog keeps its original
        // deadline.
        if (activity == null || activity.isFinishing) return
        timeoutRunnable?.let { _handler.removeCallbacks(it); timeoutRunnable = null }
        currentShowRunnable?.let { _handler.removeCallbacks(it) }
        val showAction = object : Runnable {
            override fun run() {
                currentShowRunnable = null
                // Checked again here because a posted action may run after the activity has ended.
                if (activity.isFinishing || activity.isDestroyed) return
                // Closing the previous dialog keeps at most one dialog from this manager on
                // screen.
                dismissDialog()
                val dialog = LoadingDialog.newInstance()
                runCatching {
                    dialog.show(activity.fragmentManager, "LoadingDialog")
                }.onFailure {
                    XDLogger.w("showLoading error: $it")
                }
                // Kept even when show failed, so a later dismiss still tries to close it.
                loadingDialog = dialog
            }
        }
        currentShowRunnable = showAction
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showAction.run()
        } else {
            _handler.post(showAction)
        }
        val timeoutAction = object : Runnable {
            override fun run() {
                dismiss()
            }
        }
        // For example, showLoading at t=0 s and again at t=10 s removes the first timeout, so the
        // dialog closes at t=25 s.
        _handler.postDelayed(timeoutAction, timeoutMs)
        timeoutRunnable = timeoutAction
    }
}

/**
 * Shows the loading dialog over the activity until it is dismissed or the default timeout ends.
 */
fun showLoading(activity: Activity?) {
    LoadingManager.showLoading(activity)
}

/**
 * Shows the loading dialog over this activity until it is dismissed or the default timeout ends.
 */
@JvmName("showLoadingOver")
fun Activity.showLoading() {
    LoadingManager.showLoading(this)
}
