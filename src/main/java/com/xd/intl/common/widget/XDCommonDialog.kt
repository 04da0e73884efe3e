/*
 * Builds a dialog that shows an optional title, plain or HTML content with tappable links, and
 * zero to two text buttons beside a close icon. newInstance writes the texts and the HTML flag
 * into the arguments bundle and keeps the three callbacks in fields. initView later reads the
 * bundle back, hides each button whose text is empty and wires every click to its callback before
 * dismissing. Last, the content container is resized for the current orientation, and the same
 * sizing runs again on each configuration change.
 */
package com.xd.intl.common.widget

import android.content.res.Configuration
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.xd.intl.common.R
import com.xd.sdk.core.ui.BaseDialogFragment
import com.xd.sdk.core.utils.UIUtils

/**
 * 比较通用的弹窗,带1个标题(可选)+1个富文本(可选)内容+1个左侧按钮(可选)+1个右侧按钮(可选)
 * 根据按钮的有无,决定弹窗会有0 1 2个按钮
 */
class XDCommonDialog : BaseDialogFragment() {
    companion object {
        const val TAG = "XDCommonDialog"

        private const val DIALOG_EXTRAS_TITLE = "dialog_extras_title"
        private const val DIALOG_EXTRAS_CONTENT = "dialog_extras_content"
        private const val DIALOG_EXTRA_CONTENT_HTML_FORMAT = "dialog_extra_content_html_format"
        private const val DIALOG_EXTRAS_LEFT_BUTTON_TEXT = "dialog_extras_left_button_text"
        private const val DIALOG_EXTRAS_RIGHT_BUTTON_TEXT = "dialog_extras_right_button_text"

        @JvmStatic
        fun newInstance(
            title: String,
            content: CharSequence,
            contentTextSupportHtmlFormat: Boolean = false,
            leftButtonText: String = "",
            rightButtonText: String = "",
            closeButtonClickFunc: (() -> Unit)? = null,
            leftButtonClickFunc: (() -> Unit)? = null,
            rightButtonClickFunc: (() -> Boolean)? = null,
        ): XDCommonDialog {
            // Only strings and the HTML flag go into the bundle; the lambdas cannot be stored
            // there, so they are set directly on the instance's fields.
            val dialog = XDCommonDialog()
            val bundle = Bundle().apply {
                putString(DIALOG_EXTRAS_TITLE, title)
                putCharSequence(DIALOG_EXTRAS_CONTENT, content)
                // 是否支持富文本
                putBoolean(DIALOG_EXTRA_CONTENT_HTML_FORMAT, contentTextSupportHtmlFormat)
                putString(DIALOG_EXTRAS_LEFT_BUTTON_TEXT, leftButtonText)
                putString(DIALOG_EXTRAS_RIGHT_BUTTON_TEXT, rightButtonText)
            }
            dialog.arguments = bundle
            dialog.closeButtonClickFunc = closeButtonClickFunc
            dialog.leftButtonClickFunc = leftButtonClickFunc
            dialog.rightButtonClickFunc = rightButtonClickFunc
            return dialog
        }

        /**
         * The same dialog whose back key runs backClick in place of the close callback. An
         * overload rather than a last parameter, so that callers' trailing lambdas still go to
         * rightButtonClickFunc.
         */
        @JvmStatic
        fun newInstance(
            title: String,
            content: CharSequence,
            contentTextSupportHtmlFormat: Boolean,
            leftButtonText: String,
            rightButtonText: String,
            closeButtonClickFunc: (() -> Unit)?,
            backClick: (() -> Boolean)?,
        ): XDCommonDialog = newInstance(
            title, content, contentTextSupportHtmlFormat, leftButtonText, rightButtonText, closeButtonClickFunc
        ).also { it.backClick = backClick }
    }

    /**
     * The right callback returns a Boolean; true keeps the dialog open after the click, while
     * false or no callback closes it.
     */
    private var closeButtonClickFunc: (() -> Unit)? = null
    private var leftButtonClickFunc: (() -> Unit)? = null
    private var rightButtonClickFunc: (() -> Boolean)? = null

    /** Set, it answers the back key in place of the close callback; true keeps the dialog. */
    private var backClick: (() -> Boolean)? = null

    /**
     * Set in initView; until then it is null, so updateDialogSizeByOrientation returns without
     * doing anything.
     */
    private var llContentContainer: LinearLayout? = null

    /**
     * These lazy sizes are converted from dp to px on first use; screen width and height are read
     * once and reused by every later sizing pass.
     */
    private val dialogWid by lazy { UIUtils.dp2px(335f) }

    private val dialogMinHei by lazy { UIUtils.dp2px(192f) }

    private val dialogMaxHei by lazy { UIUtils.dp2px(448f) }

    private val screenWid by lazy { UIUtils.getScreenWidth() }

    private val screenHei by lazy { UIUtils.getScreenHeight() }

    private val dialogPaddingSize by lazy { UIUtils.dp2px(20f) }

    override fun getLayoutResId() = R.layout.xdg_simple_dialog

    override fun initView(view: View) {
        llContentContainer = view.findViewById(R.id.ll_content_container)

        // The close icon always dismisses, after the optional close callback has run.
        view.findViewById<ImageView>(R.id.iv_close)
            ?.setOnClickListener {
                closeButtonClickFunc?.invoke()
                dismissAllowingStateLoss()
            }

        arguments?.let { bundle ->
            view.findViewById<TextView>(R.id.tv_dialog_title)?.let {
                it.text = bundle.getString(DIALOG_EXTRAS_TITLE, "")
            }
            view.findViewById<TextView>(R.id.tv_dialog_content)?.let { textView ->
                val useHtmlFormat = bundle.getBoolean(DIALOG_EXTRA_CONTENT_HTML_FORMAT, false)
                // With the flag on, the content is flattened to a String before HTML parsing, so
                // any spans already on the CharSequence are dropped.
                val dialogContent = bundle.getCharSequence(DIALOG_EXTRAS_CONTENT, "")
                textView.text = if (useHtmlFormat) {
                    Html.fromHtml(dialogContent.toString())
                } else {
                    dialogContent
                }
                // 支持超链接跳转
                textView.movementMethod = LinkMovementMethod.getInstance();
            }
            // The click listener is attached even when the text is empty, but the button is then
            // GONE and cannot be tapped.
            bundle.getString(DIALOG_EXTRAS_LEFT_BUTTON_TEXT, "")?.let {
                view.findViewById<TextView>(R.id.tv_left_button)?.let { textView ->
                    // btn butText为空,隐藏按钮
                    if (it.isEmpty()) {
                        textView.visibility = View.GONE
                    } else {
                        textView.text = it
                        textView.visibility = View.VISIBLE
                    }
                    textView.setOnClickListener {
                        leftButtonClickFunc?.invoke()
                        // 左侧按钮点击后弹窗消失
                        dismissAllowingStateLoss()
                    }
                }
            }
            bundle.getString(DIALOG_EXTRAS_RIGHT_BUTTON_TEXT, "")?.let {
                view.findViewById<TextView>(R.id.tv_right_button)?.let { textView ->
                    // btn butText为空,隐藏按钮
                    if (it.isEmpty()) {
                        textView.visibility = View.GONE
                    } else {
                        textView.text = it
                        textView.visibility = View.VISIBLE
                    }
                    textView.setOnClickListener {
                        // 回调返回true时保留弹窗
                        if (rightButtonClickFunc?.invoke() != true) {
                            dismissAllowingStateLoss()
                        }
                    }
                }
            }
        }
        // The first sizing pass uses the orientation at view creation; onConfigurationChanged
        // handles later rotations.
        updateDialogSizeByOrientation(Configuration.ORIENTATION_LANDSCAPE == resources.configuration.orientation)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateDialogSizeByOrientation(Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation)
    }

    /**
     * isCascadeLayout is true for landscape; in that mode the width is always the full 335dp
     * value.
     */
    private fun updateDialogSizeByOrientation(isCascadeLayout: Boolean) {
        if (llContentContainer == null) {
            // 不存在对应的view,直接无视
            return
        }
        val layoutParams =
            llContentContainer?.layoutParams as? RelativeLayout.LayoutParams
        layoutParams?.let {
            // 最大宽度为默认宽度,当屏幕宽度不足以放下的时候,使用缩小后的宽度
            it.width = if (isCascadeLayout) dialogWid else (screenWid - dialogPaddingSize).coerceAtMost(dialogWid)
            val availableHeight = screenHei - dialogPaddingSize
            // In landscape the height wraps its content with a 192dp floor and 20dp top and bottom
            // margins when there is room, otherwise it is fixed to the screen height minus
            // padding.
            if (isCascadeLayout) {
                // 横屏模式
                if (availableHeight > dialogMinHei) {
                    // 设置最小高度
                    it.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    llContentContainer?.minimumHeight = dialogMinHei

                    // 有足够空间,允许存在padding
                    it.topMargin = dialogPaddingSize
                    it.bottomMargin = dialogPaddingSize
                } else {
                    it.height = availableHeight
                }
            } else {
                // 竖屏模式
                if (availableHeight > dialogMaxHei) {
                    // 有足够空间, 弹窗居中显示
                    it.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    llContentContainer?.minimumHeight = dialogMinHei

                    // Tall portrait screens: at density 3, screenHei 2340 and dialogMaxHei 1344
                    // give margins of (2340 − 1344) / 2 = 498 px on each side.
                    it.topMargin = (screenHei - dialogMaxHei) / 2
                    it.bottomMargin = (screenHei - dialogMaxHei) / 2
                } else if (availableHeight > dialogMinHei) {
                    // 有足够空间, 弹窗居中显示
                    it.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    llContentContainer?.minimumHeight = dialogMinHei
                    // Here screenHei − availableHeight equals dialogPaddingSize, so each margin is
                    // half the padding, for example 60 / 2 = 30 px.
                    it.topMargin = (screenHei - availableHeight) / 2
                    it.bottomMargin = (screenHei - availableHeight) / 2
                } else {
                    // Too little height for the minimum, so the container takes all the height
                    // that is left, with no floor set.
                    it.height = availableHeight
                }
            }

            // The params object is assigned back so that the view picks up the changed width,
            // height and margins.
            llContentContainer?.layoutParams = it
        }
    }

    /**
     * On back press backClick (or, without it, the close callback) runs first, then the base class
     * handles the back event unless backClick returned true.
     */
    override fun onDialogBackPressed() {
        // 优先响应关闭事件,执行完毕后才执行父类行为
        val back = backClick
        if (back != null) {
            if (back()) return
        } else closeButtonClickFunc?.invoke()
        super.onDialogBackPressed()
    }
}
