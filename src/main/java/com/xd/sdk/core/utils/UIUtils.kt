/*
 * Converts dp and px, reads screen size, and colours part of a text.
 */
package com.xd.sdk.core.utils

import android.content.Context
import android.content.res.Resources
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan

object UIUtils {
    @JvmStatic
    fun dp2px(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    @JvmStatic
    fun px2dp(px: Int): Int = (px / Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    @JvmStatic
    fun dp2px(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    @JvmStatic
    fun getScreenWidth(): Int = Resources.getSystem().displayMetrics.widthPixels

    @JvmStatic
    fun getScreenHeight(): Int = Resources.getSystem().displayMetrics.heightPixels

    /** The text with the first occurrence of part in the colour colorRes; text without part stays plain. */
    @JvmStatic
    fun generateForegroundColorSpanned(text: String, part: String, colorRes: Int): Spanned =
        SpannableString(text).apply {
            val start = text.indexOf(part)
            if (start >= 0) {
                // Needs LifeUtil initialised; for "Read terms" with part "terms" the span runs
                // from 5 to 10, end exclusive.
                setSpan(ForegroundColorSpan(LifeUtil.getApp().getColor(colorRes)), start, start + part.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
}
