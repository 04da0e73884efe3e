package com.xd.intl.common.utils

import android.app.Activity
import android.os.Build

object NotchUtils {
    /**
     * The depth of the display cutout on its deepest side, 0 without one; -1 while the window
     * has no insets yet (not attached), so callers ask again later.
     */
    fun getNotchHeight(activity: Activity): Int {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return 0
        val insets = activity.window?.decorView?.rootWindowInsets ?: return -1
        val cutout = insets.displayCutout ?: return 0
        return maxOf(cutout.safeInsetTop, cutout.safeInsetBottom, cutout.safeInsetLeft, cutout.safeInsetRight)
    }
}
