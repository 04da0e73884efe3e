package com.xd.sdk.core.utils

import android.app.UiModeManager
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import androidx.annotation.ColorInt

/**
 * The look of the status or the navigation bar over edge-to-edge content. It follows the
 * device's night mode: the dark scrim in night mode, the light one otherwise.
 */
internal class SystemBarStyle(
    @ColorInt private val lightScrim: Int,
    @ColorInt private val darkScrim: Int
) {
    /** Always automatic, so on API 29+ the system keeps the bars' contrast. */
    val nightMode: Int = UiModeManager.MODE_NIGHT_AUTO

    fun detectDarkMode(resources: Resources): Boolean =
        (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES

    @ColorInt
    fun getScrim(isDark: Boolean): Int = if (isDark) darkScrim else lightScrim

    /** Transparent where the system enforces contrast itself (automatic night mode). */
    @ColorInt
    fun getScrimWithEnforcedContrast(isDark: Boolean): Int =
        if (nightMode == UiModeManager.MODE_NIGHT_AUTO) Color.TRANSPARENT else getScrim(isDark)
}
