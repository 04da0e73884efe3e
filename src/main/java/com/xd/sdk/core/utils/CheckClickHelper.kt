package com.xd.sdk.core.utils

import android.os.SystemClock

/**
 * Guards against repeated taps: a second call within the interval is caught.
 */
object CheckClickHelper {
    private const val INTERVAL_MS = 500L
    private var lastClickTime = 0L

    /** True when this call comes too soon after the previous one and must be ignored. */
    @JvmStatic
    fun antiShakeClickWithTips(): Boolean {
        val now = SystemClock.elapsedRealtime()
        val tooSoon = lastClickTime != 0L && now - lastClickTime < INTERVAL_MS
        if (!tooSoon) lastClickTime = now
        return tooSoon
    }
}
