/*
 * Holds shared state for file logging: date and time-of-day formatters with fixed US-locale
 * patterns, a writer and the current date, all initially null.
 */
package com.taptap.sdk.kit.internal

import java.io.BufferedWriter
import java.text.SimpleDateFormat
import java.util.Locale

internal object TapSdkFileLogger {

    private val dateFormat: SimpleDateFormat = SimpleDateFormat("yyyyMMdd", Locale.US)
    private val timeFormat: SimpleDateFormat = SimpleDateFormat("HH:mm:ss.SSS", Locale.US)
    private var writer: BufferedWriter? = null
    private var currentDate: String? = null

    /**
     * Synchronized on the logger object, so concurrent callers run one at a time.
     */
    @Synchronized
    fun writeLog(
        level: Int,
        codeLocation: String,
        tag: String,
        message: String
    ) {
    }

}
