/*
 * Builds and sends analytics events for a handled URL or an uncaught exception through one shared
 * instance from getInstance. Each public call first draws a new session id, then builds the common
 * properties, adds its own fields and passes them to logEvent, which stamps a log id and name
 * before handing them to CloudLogHelper.
 */
package com.xd.intl.common.tracker.aliyun

import com.xd.sdk.core.analytics.aliyun.CloudLogHelper
import com.xd.sdk.core.analytics.aliyun.CloudLogProperties
import java.util.UUID

class CommonLogger {
    private var eventSessionId: String = ""

    private fun generateCloudLogProperties(): CloudLogProperties {
        val props = CloudLogProperties()
        props.set("tag", LOG_TAG)
        props.set("event_session_id", eventSessionId)
        return props
    }

    private fun logEvent(name: String, props: CloudLogProperties) {
        val logId =
            eventSessionId + name + System.currentTimeMillis()
        props.set("logid", logId)
        props.set("name", name)
        CloudLogHelper.logEvent(props)
    }

    fun onHandleUrl(scheme: String?, host: String?) {
        // Skips only when both values are null or empty, so one present value is enough to log.
        if (scheme.isNullOrEmpty() && host.isNullOrEmpty()) return
        eventSessionId = UUID.randomUUID().toString()
        val props = generateCloudLogProperties()
        props.set("scheme", scheme)
        props.set("host", host)
        logEvent("sdkcommon_handle_url", props)
    }

    fun reportUncaughtException(reason: String) {
        eventSessionId = UUID.randomUUID().toString()
        val props = generateCloudLogProperties()
        props.set("reason", reason)
        logEvent("sdkcommon_uncaught_exception", props)
    }

    companion object {
        @Volatile
        private var _instance: CommonLogger? = null
        private const val LOG_TAG = "sdkcommon"

        @JvmStatic
        fun getInstance(): CommonLogger {
            // The volatile read skips the lock once the instance is set, and the second check
            // inside the lock stops two threads from each creating an instance.
            return _instance ?: synchronized(this) {
                _instance ?: CommonLogger().also { _instance = it }
            }
        }
    }
}
