package com.xd.sdk.core.analytics.aliyun

import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.GsonUtils
import java.util.UUID

/**
 * The SDK's event log. Each event gets an id and a time stamp and is written to the log; the
 * cloud log service it would be uploaded to is not part of this build.
 */
object CloudLogHelper {
    /** The entry name of the login in progress, set when a login starts. */
    @JvmField
    var tempLoginType: String? = null

    /** Logs the event and returns its id. */
    @JvmStatic
    fun logEvent(params: Map<String, Any?>?): String {
        val logId = UUID.randomUUID().toString()
        val record = LinkedHashMap<String, Any?>(params ?: emptyMap())
        record["log_id"] = logId
        record["timestamp"] = System.currentTimeMillis()
        XDLogger.i("CloudLog", GsonUtils.obj2Json(record))
        return logId
    }

    @JvmStatic
    fun logEvent(properties: CloudLogProperties): String = logEvent(properties.toMap())
}
