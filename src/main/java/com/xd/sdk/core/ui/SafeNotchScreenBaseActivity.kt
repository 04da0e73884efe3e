/*
 * Extends the base Activity with a fixed outer layout whose root FrameLayout absorbs system bar
 * and cutout insets as padding. Subclasses provide only an inner content layout and bind its views
 * in initView(view), which runs before that content is attached to the container.
 */
package com.xd.sdk.core.ui

import android.view.View
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.xd.sdk.common.R

/**
 * 基础Activity类
 */
abstract class SafeNotchScreenBaseActivity : BaseActivity() {

    /**
     * 根容器布局, 用来处理刘海屏等系统栏相关的内边距
     */
    protected var flRootContainer: FrameLayout? = null

    /**
     * 获取布局资源ID
     */
    override val layoutResId: Int
        get() = R.layout.activity_safe_notch_screen_base

    /**
     * 获取内容布局资源ID
     */
    abstract val contentLayoutResId: Int

    /**
     * 初始化视图
     */
    override fun initView() {
        flRootContainer = findViewById(R.id.fl_root_container)

        // Passing the container as parent gives the content its layout params. Because
        // attachToRoot is false, the view is added only after initView(view) has run.
        val contentView = layoutInflater.inflate(
            contentLayoutResId,
            flRootContainer,
            false
        )

        initView(contentView)
        flRootContainer?.addView(contentView)

        flRootContainer?.let { container ->
            ViewCompat.setOnApplyWindowInsetsListener(container) { view, windowInsets ->
                val insets = windowInsets.getInsets(
                    WindowInsetsCompat.Type.systemBars()
                            or WindowInsetsCompat.Type.displayCutout()
                )

                // 应用边距到容器
                view.setPadding(
                    insets.left,
                    insets.top,
                    insets.right,
                    insets.bottom
                )

                // The insets are returned unconsumed so children still receive them. For example,
                // a 90px top cutout and a 40px bottom navigation bar give padding of (0, 90, 0,
                // 40), which replaces any padding the layout set on the container.
                windowInsets
            }
        }
    }

    abstract fun initView(view: View)
}
