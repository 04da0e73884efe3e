package com.xd.sdk.core.analytics.aliyun

/** The fields of one cloud log event; a field set again keeps its last value. */
class CloudLogProperties {
    private val values = LinkedHashMap<String, Any?>()

    fun set(key: String, value: Any?) {
        values[key] = value
    }

    fun getString(key: String): String? = values[key]?.toString()

    fun toMap(): Map<String, Any?> = values
}
