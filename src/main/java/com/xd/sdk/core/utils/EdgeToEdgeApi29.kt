/*
 * Same bar setup as API 26, but with contrast-enforcing scrims. The platform contrast scrim is off
 * for the status bar and, for the navigation bar, on only when its style's nightMode is 0.
 */
package com.xd.sdk.core.utils

import android.view.View
import android.view.Window

import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat

internal open class EdgeToEdgeApi29 : EdgeToEdgeApi28() {
    @Suppress("DEPRECATION")
    override fun setUp(
        statusBarStyle: SystemBarStyle,
        navigationBarStyle: SystemBarStyle,
        window: Window,
        view: View,
        statusBarIsDark: Boolean,
        navigationBarIsDark: Boolean
    ) {
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = statusBarStyle.getScrimWithEnforcedContrast(statusBarIsDark)
        window.navigationBarColor = navigationBarStyle.getScrimWithEnforcedContrast(navigationBarIsDark)
        // Turning enforcement off keeps the system from laying its own scrim over the chosen
        // status bar color.
        window.isStatusBarContrastEnforced = false
        window.isNavigationBarContrastEnforced = navigationBarStyle.nightMode == 0
        WindowInsetsControllerCompat(window, view).also {
            it.setAppearanceLightStatusBars(!statusBarIsDark)
            it.setAppearanceLightNavigationBars(!navigationBarIsDark)
        }
    }
}
