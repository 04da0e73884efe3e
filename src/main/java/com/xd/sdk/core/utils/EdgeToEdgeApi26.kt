/*
 * Lays content out behind the system bars, colors each bar with its style's scrim for the given
 * darkness, and sets icon appearance to match.
 */
package com.xd.sdk.core.utils

import android.view.View
import android.view.Window

import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat

internal open class EdgeToEdgeApi26 : EdgeToEdgeBase() {
    override fun setUp(
        statusBarStyle: SystemBarStyle,
        navigationBarStyle: SystemBarStyle,
        window: Window,
        view: View,
        statusBarIsDark: Boolean,
        navigationBarIsDark: Boolean
    ) {
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = statusBarStyle.getScrim(statusBarIsDark)
        window.navigationBarColor = navigationBarStyle.getScrim(navigationBarIsDark)
        WindowInsetsControllerCompat(window, view).also {
            // A dark bar gets light icons, so the light-appearance flag is the inverse of the
            // darkness flag.
            it.setAppearanceLightStatusBars(!statusBarIsDark)
            it.setAppearanceLightNavigationBars(!navigationBarIsDark)
        }
    }
}
