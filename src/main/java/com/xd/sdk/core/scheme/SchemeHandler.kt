package com.xd.sdk.core.scheme

import android.app.Activity
import android.net.Uri

/**
 * Handles the scheme URIs it accepts; SchemeDispatcher asks each registered handler in turn.
 */
interface SchemeHandler {
    fun canHandle(uri: Uri): Boolean

    fun handle(activity: Activity, uri: Uri): SchemeResult
}
