// Stand-in for the attribution SDK Adjust (4.x API). Only the members the tree calls. Nothing is
// sent anywhere: each call is recorded, one line a call, in Adjust.RECORD; an event tracked after
// onCreate is reported to the config's success listener.
package com.adjust.sdk

import android.content.Context
import android.util.Log

enum class LogLevel { VERBOSE }

class AdjustEventSuccess(@JvmField val eventToken: String?, @JvmField val message: String) {
    override fun toString() = "AdjustEventSuccess(eventToken=$eventToken, message=$message)"
}

class AdjustEventFailure(@JvmField val eventToken: String?, @JvmField val message: String) {
    override fun toString() = "AdjustEventFailure(eventToken=$eventToken, message=$message)"
}

fun interface OnEventTrackingSucceededListener {
    fun onFinishedEventTrackingSucceeded(eventSuccessResponseData: AdjustEventSuccess)
}

fun interface OnEventTrackingFailedListener {
    fun onFinishedEventTrackingFailed(eventFailureResponseData: AdjustEventFailure)
}

class AdjustConfig(val context: Context, val appToken: String?, val environment: String) {
    var logLevel: LogLevel? = null
    var onEventTrackingSucceededListener: OnEventTrackingSucceededListener? = null
    var onEventTrackingFailedListener: OnEventTrackingFailedListener? = null
}

class AdjustEvent(val eventToken: String?) {
    var orderId: String? = null
    var revenue: Double? = null
        private set
    var currency: String? = null
        private set

    fun setRevenue(revenue: Double, currency: String?) {
        this.revenue = revenue
        this.currency = currency
    }

    override fun toString() = "$eventToken orderId=$orderId revenue=$revenue $currency"
}

object Adjust {
    @JvmField
    val RECORD: MutableList<String> = ArrayList()
    private var config: AdjustConfig? = null

    private fun record(line: String) {
        synchronized(RECORD) { RECORD.add(line) }
        Log.i("Adjust", line)
    }

    @JvmStatic
    fun onCreate(adjustConfig: AdjustConfig) {
        config = adjustConfig
        record("onCreate ${adjustConfig.appToken} ${adjustConfig.environment}")
    }

    @JvmStatic
    fun trackEvent(event: AdjustEvent) {
        val current = config
        if (current == null) {
            record("trackEvent before onCreate, dropped: $event")
            return
        }
        record("trackEvent $event")
        // Calls the success listener at once, on the caller's thread, with a fixed message and
        // nothing sent; Adjust itself reports success only later, after its backend answers.
        current.onEventTrackingSucceededListener?.onFinishedEventTrackingSucceeded(
            AdjustEventSuccess(event.eventToken, "Event tracked")
        )
    }

    @JvmStatic
    fun onResume() = record("onResume")

    @JvmStatic
    fun onPause() = record("onPause")
}
