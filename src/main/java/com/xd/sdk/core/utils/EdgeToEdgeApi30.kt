/*
 * Inherits the API 29 bar setup but, from API 30, lets content extend into cutouts on all edges.
 */
package com.xd.sdk.core.utils

import android.view.Window

import androidx.annotation.RequiresApi

internal open class EdgeToEdgeApi30 : EdgeToEdgeApi29() {
    @RequiresApi(30)
    override fun adjustLayoutInDisplayCutoutMode(window: Window) {
        window.attributes.layoutInDisplayCutoutMode = 3/*LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS*/
    }
}
