/*
 * Keeps the API 26 bar setup and, on API 28 and later, lets the window draw into the display
 * cutout.
 */
package com.xd.sdk.core.utils

import android.view.Window

import androidx.annotation.RequiresApi

internal open class EdgeToEdgeApi28 : EdgeToEdgeApi26() {
    @RequiresApi(28)
    override fun adjustLayoutInDisplayCutoutMode(window: Window) {
        window.attributes.layoutInDisplayCutoutMode = 1/*LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES*/
    }
}
