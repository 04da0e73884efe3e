package com.xd.sdk.core.utils

import android.view.View
import android.view.Window

/** One API level's way of laying a window out edge-to-edge. */
internal interface EdgeToEdgeImpl {
    fun setUp(
        statusBarStyle: SystemBarStyle,
        navigationBarStyle: SystemBarStyle,
        window: Window,
        view: View,
        statusBarIsDark: Boolean,
        navigationBarIsDark: Boolean
    )

    fun adjustLayoutInDisplayCutoutMode(window: Window)
}
