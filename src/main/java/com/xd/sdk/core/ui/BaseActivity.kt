/*
 * Provides a base Activity that draws every screen full-bleed. The window is set edge-to-edge with
 * the system bars hidden until swiped in, drawing into the cutout area is enabled according to API
 * level, and the base context is wrapped so resources are localized. Subclasses supply a layout id
 * and an initView hook. onCreate applies the window style, sets that layout, then calls initView,
 * and the style is applied again whenever the configuration changes.
 */
package com.xd.sdk.core.ui

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.xd.sdk.common.utils.Res
import com.xd.sdk.core.utils.XDEdgeToEdgeUtil

/**
 * 基础Activity类
 */
abstract class BaseActivity : Activity() {

    private fun setupWindowStyle() {
        // Returns without changing anything when the activity has no window.
        val window = window ?: return

        // 1. 启用边到边模式，处理刘海屏
        XDEdgeToEdgeUtil.enableEdgeToEdge(window)

        // 2. 隐藏系统栏，滑动时临时显示
        val windowInsetsController: WindowInsetsControllerCompat? =
            WindowCompat.getInsetsController(window, window.decorView)
        if (windowInsetsController != null) {
            windowInsetsController.hide(WindowInsetsCompat.Type.systemBars())
            // A swipe brings the bars back only transiently, so they hide again on their own.
            windowInsetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE)
        }

        // 3. 刘海屏适配
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {  // API 35, Android 15
            // Android 15 及以上：内容始终可绘制到刘海区域
            window.attributes?.apply {
                // On API 35 or later the mode is ALWAYS, on API 28 to 34 it is SHORT_EDGES, and
                // below 28 both branches are skipped so the platform default stays.
                layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
            }.also {
                // Assigning the attributes back to the window is what makes it apply the changed
                // cutout mode.
                window.attributes = it
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Android 9 (API level 28) 及以上：内容可绘制到短边的刘海区域
            window.attributes?.apply {
                layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            }.also {
                window.attributes = it
            }
        }
    }

    override fun attachBaseContext(newBase: Context) {
        // Wrapping the context here means every resource lookup of this activity, including the
        // layout set in onCreate, goes through the localized context.
        super.attachBaseContext(Res.wrapInLocalizedContext(newBase))
    }

    /**
     * 配置变化时重新设置窗口样式
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        setupWindowStyle()
    }

    /**
     * 获取布局资源ID
     */
    abstract val layoutResId: Int

    /**
     * 初始化视图
     */
    abstract fun initView()

    override fun onCreate(savedInstanceState: Bundle?) {
        setupWindowStyle()
        // The window style is applied before super.onCreate and setContentView, so the flags and
        // cutout mode are already in place when the content is first laid out.
        super.onCreate(savedInstanceState)
        setContentView(layoutResId)
        // initView runs only after the layout is set, so subclasses can find their views in it.
        initView()
    }
}
