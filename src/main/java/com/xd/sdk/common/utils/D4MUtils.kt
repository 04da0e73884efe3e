/*
 * Counts rapid repeated calls to getConfigUploadEnable: reaching the threshold inside a two-second
 * window sets configUploadEnable and turns on ads and environment logging, while a delayed
 * main-looper task clears the count if the window ends first.
 */
package com.xd.sdk.common.utils

import android.os.Handler
import android.os.Looper
import com.xd.sdk.common.tracker.ads.ADsSdkHelper
import com.xd.sdk.core.utils.EnvHelper
import java.util.concurrent.atomic.AtomicInteger

object D4MUtils {

    private const val DEFAULT_COUNT = 10

    @JvmField
    var configUploadEnable = false

    private val _configPostEnableCount: AtomicInteger by lazy { AtomicInteger(0) }
    private val _handler: Handler by lazy { Handler(Looper.getMainLooper()) }

    private var _configUploadEnableCountResetRunnable: Runnable? = null

    @JvmStatic
    fun getConfigUploadEnable(count: Int = DEFAULT_COUNT): Boolean {

        // With the default 10, the tenth call within the window returns true; a count of 1 or less
        // succeeds on the first call.
        if (_configPostEnableCount.incrementAndGet() >= count) {

            // reset after enable
            _configUploadEnableCountResetRunnable?.let {
                _handler.removeCallbacks(it)
            }
            _configUploadEnableCountResetRunnable = null
            _configPostEnableCount.set(0)

            configUploadEnable = true

            ADsSdkHelper.setLoggable(true)

            EnvHelper.setLogDebuggable(true)

            return true
        }

        if (_configUploadEnableCountResetRunnable == null) {
            val resetRunnable = Runnable {
                _configPostEnableCount.set(0)
                _configUploadEnableCountResetRunnable = null
            }
            // The window starts at the first counted call; later calls do not extend it.
            _handler.postDelayed(resetRunnable, 2 * 1000L)
            _configUploadEnableCountResetRunnable = resetRunnable
        }

        return false
    }

}
