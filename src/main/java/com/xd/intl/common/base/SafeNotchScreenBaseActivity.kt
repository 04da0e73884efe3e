/*
 * Provides an abstract activity that hosts the subclass layout inside a shared frame and pads that
 * frame by the system insets. This keeps content clear of the status bar and display cutout. The
 * base activity supplies its own layout. initView then finds the frame, inflates the subclass
 * layout, lets the subclass set it up and attaches it.
 */
package com.xd.intl.common.base

import android.view.View
import android.widget.FrameLayout
import androidx.annotation.LayoutRes
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.xd.intl.common.R

/**
 * 基于 BaseActivity，支持全面屏刘海屏适配
 */
abstract class SafeNotchScreenBaseActivity: BaseActivity() {

    protected var flRootContainer: FrameLayout? = null

    @LayoutRes
    abstract fun getContentLayoutResId(): Int

    abstract fun initView(contentView: View)

    override fun getLayoutResId(): Int {
        return R.layout.activity_safe_notch_screen_base
    }

    override fun initView() {
        flRootContainer = findViewById(R.id.fl_root_container)
        // With attachToRoot false, the container supplies the layout params but the view is not
        // yet added, so initView(contentView) runs before the view joins the hierarchy.
        layoutInflater.inflate(getContentLayoutResId(), flRootContainer, false).also {
            initView(it)
            flRootContainer?.addView(it)
        }
        flRootContainer?.let { flRoot ->
            ViewCompat.setOnApplyWindowInsetsListener(flRoot) { v, insets ->
                val inset = insets.getInsets(WindowInsetsCompat.Type.statusBars() or WindowInsetsCompat.Type.displayCutout())
                // Padding uses the combined status bar and cutout insets on every side.
                v.setPadding(
                    inset.left, // 安全区
                    inset.top,//处理沉浸式状态栏
                    inset.right,//处理刘海屏
                    inset.bottom//底部导航
                )
                // Returning the insets unconsumed lets child views still receive them.
                insets
            }
        }
    }

}
