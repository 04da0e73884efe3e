/*
 * A small spinner dialog that leaves the screen behind it undimmed. The layout's image spins with
 * a linear animation: it starts when the view is built and is cancelled when the view is torn
 * down. The dialog is always sized to a 60dp square, whatever size is requested. Back presses are
 * ignored unless the dialog was made cancellable through newInstance.
 */
package com.xd.sdk.core.widget

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.ImageView

import com.xd.sdk.common.R
import com.xd.sdk.core.ui.BaseDialogFragment
import com.xd.sdk.core.utils.UIUtils

internal class LoadingDialog : BaseDialogFragment() {
    override fun getLayoutResId(): Int {
        return R.layout.xd_dialog_loading
    }

    /**
     * Loaded lazily on first use in initView, so the activity must be attached by then;
     * onDestroyView cancels this same instance.
     */
    private val loadingAnimation by lazy {
        AnimationUtils.loadAnimation(activity, R.anim.xd_anim_loading).apply {
            interpolator = LinearInterpolator()
        }
    }

    override fun initView(view: View) {
        view.findViewById<ImageView>(R.id.iv_loading)?.startAnimation(loadingAnimation)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Without this flag the window behind the spinner would be darkened while loading.
        dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        return dialog
    }

    override fun onDestroyView() {
        super.onDestroyView()
        loadingAnimation.cancel()
    }

    /**
     * The requested width and height are discarded, so every caller gets the same 60dp square.
     */
    override fun setupDialogSize(width: Int, height: Int) {
        val size = UIUtils.dp2px(60F)
        super.setupDialogSize(size, size)
    }

    override fun onDialogBackPressed() {
        // A non-cancellable dialog swallows the back press, so only code can dismiss it.
        if (!isCancellable) return
        super.onDialogBackPressed()
    }

    /**
     * Defaults to false, so a dialog built with the plain constructor cannot be closed with back.
     */
    private var isCancellable: Boolean = false

    companion object {
        fun newInstance(isCancellable: Boolean = false): LoadingDialog {
            val dialog = LoadingDialog()
            dialog.isCancellable = isCancellable
            return dialog
        }
    }
}
