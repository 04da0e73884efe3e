/*
 * Pads a full-screen dialog's title bar and content container away from the display cutout, and
 * picks the side from the current screen rotation. After the view is created, a display listener
 * is built and a posted pass runs. That pass records each container's original padding once and
 * reads the notch height from the activity. The same rotation switch runs again whenever the
 * dialog's display changes. Padding is always the recorded original plus the notch height on at
 * most one side, so repeated rotations do not build up. The listener is registered in onStart and
 * unregistered in onDestroyView.
 */
package com.xd.intl.common.base

import android.content.Context
import android.hardware.display.DisplayManager
import android.os.Bundle
import android.view.Surface
import android.view.View
import com.xd.intl.common.utils.NotchUtils
import com.xd.sdk.core.ui.BaseDialogFragment

abstract class XDFullscreenDialogFragment : BaseDialogFragment() {

    private var displayListener: DisplayManager.DisplayListener? = null
    /**
     * Original title bar padding in left, top, right, bottom order; -1 in slot 0 means it has not
     * been captured yet.
     */
    private val titleBarOriginPaddingArray by lazy { IntArray(4) { -1 } }
    private val contentContainerPaddingArray by lazy { IntArray(4) { -1 } }
    /**
     * Cutout height from NotchUtils, fetched once and cached; -1 until fitsNotchWindow runs with
     * an attached activity.
     */
    private var notchBarHeight: Int = -1

    private fun calculateContentContainerHeight() {
        // Captures only on the first call, so later calls keep the values from before any
        // adjustment and never re-read padding that already includes the notch. If the view is
        // null, the slots stay -1 and the capture is tried again on the next call.
        if (contentContainerPaddingArray[0] == -1) {
            getContentContainerView()?.apply {
                contentContainerPaddingArray[0] = paddingLeft
                contentContainerPaddingArray[1] = paddingTop
                contentContainerPaddingArray[2] = paddingRight
                contentContainerPaddingArray[3] = paddingBottom
            }
        }
    }

    private fun calculateTitleBarHeight() {
        if (titleBarOriginPaddingArray[0] == -1) {
            getTitleBarContainerView()?.apply {
                titleBarOriginPaddingArray[0] = paddingLeft
                titleBarOriginPaddingArray[1] = paddingTop
                titleBarOriginPaddingArray[2] = paddingRight
                titleBarOriginPaddingArray[3] = paddingBottom
            }
        }
    }

    /**
     * 处理全面屏适配
     */
    private fun fitsNotchWindow() {
        if (notchBarHeight == -1) {
            activity?.apply {
                notchBarHeight = NotchUtils.getNotchHeight(this)
            }
        }
        // The originals must be captured before any setPadding below, or the notch offset would be
        // recorded as part of the original.
        calculateTitleBarHeight()
        calculateContentContainerHeight()

        // For example, at ROTATION_90 with a notch of 80 and title bar originals (16,0,16,0), the
        // title bar becomes (96,0,16,0) and the content's left grows by 80. At 0 and 180 only the
        // title bar shifts, and content padding is reset to its original. A null or other rotation
        // leaves padding unchanged.
        when (activity?.window?.decorView?.display?.rotation) {
            Surface.ROTATION_0 -> {
                setTitleBarPadding(top = notchBarHeight)
                setContentPadding()
            }
            Surface.ROTATION_90 -> {
                setTitleBarPadding(left = notchBarHeight)
                setContentPadding(left = notchBarHeight)
            }
            Surface.ROTATION_180 -> {
                setTitleBarPadding(bottom = notchBarHeight)
                setContentPadding()
            }
            Surface.ROTATION_270 -> {
                setTitleBarPadding(right = notchBarHeight)
                setContentPadding(right = notchBarHeight)
            }
            else -> {

            }
        }
    }

    /**
     * 如果标题条容器在DialogFragment布局的顶部且高度不固定，需继承此方法并builder参数传入不为空的View对象
     */
    abstract fun getTitleBarContainerView(): View?

    private fun setContentPadding(
        left: Int = 0,
        top: Int = 0,
        right: Int = 0,
        bottom: Int = 0
    ) {
        // With the default zeros, this restores the captured original padding.
        getContentContainerView()?.apply {
            setPadding(
                left + contentContainerPaddingArray[0],
                top + contentContainerPaddingArray[1],
                right + contentContainerPaddingArray[2],
                bottom + contentContainerPaddingArray[3]
            )
        }
    }

    /**
     * 如果内容容器在DialogFragment布局的顶部且高度不固定，需继承此方法并builder参数传入不为空的View对象
     */
    abstract fun getContentContainerView(): View?

    private fun setTitleBarPadding(
        left: Int = 0,
        top: Int = 0,
        right: Int = 0,
        bottom: Int = 0
    ) {
        getTitleBarContainerView()?.apply {
            setPadding(
                left + titleBarOriginPaddingArray[0],
                top + titleBarOriginPaddingArray[1],
                right + titleBarOriginPaddingArray[2],
                bottom + titleBarOriginPaddingArray[3]
            )
        }
    }

    private fun setupDisplayListener() {
        // Only onDisplayChanged acts. It ignores events for other displays by comparing the id
        // with the dialog window's display.
        displayListener = object : DisplayManager.DisplayListener {
            override fun onDisplayAdded(displayId: Int) {

            }

            // Reuses the cached notchBarHeight and the stored originals, and applies the same
            // per-rotation padding as fitsNotchWindow.
            override fun onDisplayChanged(displayId: Int) {
                dialog?.window?.decorView?.apply {
                    if (display.displayId == displayId) {
                        when (display.rotation) {
                            Surface.ROTATION_0 -> {
                                setTitleBarPadding(top = notchBarHeight)
                                setContentPadding()
                            }
                            Surface.ROTATION_90 -> {
                                setTitleBarPadding(left = notchBarHeight)
                                setContentPadding(left = notchBarHeight)
                            }
                            Surface.ROTATION_180 -> {
                                setTitleBarPadding(bottom = notchBarHeight)
                                setContentPadding()
                            }
                            Surface.ROTATION_270 -> {
                                setTitleBarPadding(right = notchBarHeight)
                                setContentPadding(right = notchBarHeight)
                            }
                            else -> {

                            }
                        }
                    }
                }
            }

            override fun onDisplayRemoved(displayId: Int) {

            }

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        displayListener?.apply {
            val displayManager =
                activity!!.getSystemService(Context.DISPLAY_SERVICE) as? DisplayManager
            displayManager?.unregisterDisplayListener(this)
        }
    }

    override fun onStart() {
        setupDialogSize()
        super.onStart()

        // The listener is null until onViewCreated has run. A null handler makes DisplayManager
        // deliver callbacks on the calling thread's looper.
        displayListener?.apply {
            val displayManager =
                activity!!.getSystemService(Context.DISPLAY_SERVICE) as? DisplayManager
            displayManager?.registerDisplayListener(this, null)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupDisplayListener()
        // Posting defers the work until the view is attached, so the decor view's display and
        // rotation can be read.
        view.post {
            fitsNotchWindow()
        }

    }
}
