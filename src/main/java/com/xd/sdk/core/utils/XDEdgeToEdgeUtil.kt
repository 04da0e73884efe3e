package com.xd.sdk.core.utils

import android.graphics.Color
import android.os.Build
import android.view.Window

/**
 * Lays a window out edge-to-edge: transparent status bar, a translucent navigation bar scrim
 * where the system cannot keep its contrast (below API 29), and content into the cutout.
 */
object XDEdgeToEdgeUtil {
    private val statusBarStyle = SystemBarStyle(Color.TRANSPARENT, Color.TRANSPARENT)
    private val navigationBarStyle =
        SystemBarStyle(Color.argb(0xe6, 0xff, 0xff, 0xff), Color.argb(0x80, 0x1b, 0x1b, 0x1b))

    private val impl: EdgeToEdgeImpl by lazy {
        when {
            Build.VERSION.SDK_INT >= 30 -> EdgeToEdgeApi30()
            Build.VERSION.SDK_INT >= 29 -> EdgeToEdgeApi29()
            Build.VERSION.SDK_INT >= 28 -> EdgeToEdgeApi28()
            else -> EdgeToEdgeApi26()
        }
    }

    @JvmStatic
    fun enableEdgeToEdge(window: Window) {
        val view = window.decorView
        impl.setUp(
            statusBarStyle, navigationBarStyle, window, view,
            statusBarStyle.detectDarkMode(view.resources),
            navigationBarStyle.detectDarkMode(view.resources)
        )
        impl.adjustLayoutInDisplayCutoutMode(window)
    }
}
