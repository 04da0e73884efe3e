/*
 * Makes a dialog fragment fill the screen with all system bars hidden. It keeps the subclass's
 * title bar and content container clear of bars and cutouts by adding the window insets to their
 * original padding. The original padding of each view is captured on the first inset dispatch, so
 * later dispatches recompute from that value instead of stacking. The title bar takes the left,
 * top and right insets, and the content container takes only the left and right insets.
 */
package com.xd.sdk.core.ui

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

/**
 * 全屏对话框抽象类
 */
abstract class XDFullscreenDialogFragment : BaseDialogFragment() {

    /**
     * 主容器视图，可以为空，为空什么也不做
     */
    abstract val contentContainerView: View?

    /**
     * 标题栏容器视图，可以为空，为空什么也不做
     */
    abstract val titleBarContainerView: View?

    /**
     * 标题栏与主容器最初的 padding 值（左、上、右、下），-1 表示尚未记录
     * */
    private val titleBarOriginPaddingArray by lazy { intArrayOf(-1, -1, -1, -1) }
    /**
     * A value of -1 in slot 0 marks an array whose padding has not yet been captured.
     */
    private val contentContainerPaddingArray by lazy { intArrayOf(-1, -1, -1, -1) }

    private fun calculateTitleBarHeight() {
        // Captures the padding only once. If the view is null at that point the slots stay -1, and
        // capture is tried again on the next dispatch.
        if (titleBarOriginPaddingArray[0] == -1) {
            titleBarContainerView?.let { titleBarView ->
                titleBarOriginPaddingArray[0] = titleBarView.paddingLeft
                titleBarOriginPaddingArray[1] = titleBarView.paddingTop
                titleBarOriginPaddingArray[2] = titleBarView.paddingRight
                titleBarOriginPaddingArray[3] = titleBarView.paddingBottom
            }
        }
    }

    private fun calculateContentContainerHeight() {
        if (contentContainerPaddingArray[0] == -1) {
            contentContainerView?.let { containerView ->
                contentContainerPaddingArray[0] = containerView.paddingLeft
                contentContainerPaddingArray[1] = containerView.paddingTop
                contentContainerPaddingArray[2] = containerView.paddingRight
                contentContainerPaddingArray[3] = containerView.paddingBottom
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after super.onViewCreated, which calls initView, so the views returned by the
        // abstract container properties should be resolvable by this point.
        fitsWindowStyle()
    }

    /**
     * 始终使用全屏尺寸，忽略传入的宽高
     * */
    override fun setupDialogSize(
        width: Int,
        height: Int
    ) {
        // The arguments are discarded. For example, a call with 600 by 400 still produces
        // MATCH_PARENT by MATCH_PARENT.
        super.setupDialogSize(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
    }

    /**
     * 设置刘海屏适配
     */
    private fun fitsWindowStyle() {
        // 4. 隐藏系统栏
        dialog?.let { dialog ->
            dialog.window?.run {
                WindowCompat.getInsetsController(this, decorView)?.run {
                    // Hides every system bar, regardless of the bar state BaseDialogFragment
                    // recorded from the host.
                    hide(WindowInsetsCompat.Type.systemBars())
                }
            }
        }

        // 5. 刘海屏适配
        titleBarContainerView?.let { titleBarView ->
            ViewCompat.setOnApplyWindowInsetsListener(titleBarView) { _, windowInsets ->
                calculateTitleBarHeight()

                // 获取系统栏插入
                val insets = windowInsets.getInsets(
                    WindowInsetsCompat.Type.systemBars()
                            or WindowInsetsCompat.Type.displayCutout()
                )

                // 应用边距到标题栏, 这里处理左、上、右边距
                setTitleBarPadding(
                    left = insets.left,
                    top = insets.top,
                    right = insets.right,
                    bottom = 0
                )

                // Returns the insets unconsumed so that the content container and other views
                // still receive them.
                windowInsets
            }
        }

        contentContainerView?.let { containerView ->
            ViewCompat.setOnApplyWindowInsetsListener(containerView) { _, windowInsets ->
                calculateContentContainerHeight()
                val insets = windowInsets.getInsets(
                    WindowInsetsCompat.Type.systemBars()
                            or WindowInsetsCompat.Type.displayCutout()
                )

                // 应用边距到主容器, 这里只处理左右边距
                setContentPadding(
                    left = insets.left,
                    top = 0,
                    right = insets.right,
                    bottom = 0
                )

                windowInsets
            }
        }
    }

    private fun setTitleBarPadding(
        left: Int,
        top: Int,
        right: Int,
        bottom: Int
    ) {
        // Each side is the original padding plus the inset. For example, an original padding of
        // (16, 8, 16, 8) with insets left 0, top 72 and right 0 gives (16, 80, 16, 8), and the
        // bottom keeps its original value because the caller passes 0.
        titleBarContainerView?.setPadding(
            titleBarOriginPaddingArray[0] + left,
            titleBarOriginPaddingArray[1] + top,
            titleBarOriginPaddingArray[2] + right,
            titleBarOriginPaddingArray[3] + bottom
        )
    }

    private fun setContentPadding(
        left: Int,
        top: Int,
        right: Int,
        bottom: Int
    ) {
        // The top and bottom stay at their original values because the caller passes 0. For
        // example, a 100px left cutout with an original left padding of 24 gives a left padding of
        // 124.
        contentContainerView?.setPadding(
            contentContainerPaddingArray[0] + left,
            contentContainerPaddingArray[1] + top,
            contentContainerPaddingArray[2] + right,
            contentContainerPaddingArray[3] + bottom
        )
    }
}
