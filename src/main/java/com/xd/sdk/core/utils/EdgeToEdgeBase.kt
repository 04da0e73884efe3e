package com.xd.sdk.core.utils

import android.view.Window

/** Base implementation; leaves the display cutout mode unchanged. */
internal abstract class EdgeToEdgeBase : EdgeToEdgeImpl {
    /**
     * The API 28 and 30 subclasses override this to allow cutout layout.
     */
    override fun adjustLayoutInDisplayCutoutMode(window: Window) {
        // no-op
    }
}
