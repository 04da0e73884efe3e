// Stand-in for the maker's SDK 4 event tracking. Only the members the tree calls. Nothing is sent
// anywhere: each call is recorded, one line a call, in RECORD; an event carries the common and
// dynamic properties merged under its own.
package com.taptap.sdk.core

import android.util.Log
import org.json.JSONObject
import java.util.UUID

object TapTapEvent {
    interface TapEventDynamicProperties {
        fun getDynamicProperties(): JSONObject?
    }

    @JvmField
    val RECORD = mutableListOf<String>()
    private val common = JSONObject()
    private var dynamic: TapEventDynamicProperties? = null
    /**
     * A random UUID made on first use and kept for the process, so a new process reports a new
     * device id.
     */
    private val madeDeviceId by lazy { UUID.randomUUID().toString() }

    @Synchronized
    private fun record(line: String) {
        RECORD.add(line)
        Log.i("TapTapEvent", line)
    }

    /**
     * Each later putAll overwrites earlier keys: with common {a:1}, dynamic {a:2,b:2} and own
     * {b:3}, logEvent records {a:2,b:3}.
     */
    private fun JSONObject.putAll(other: JSONObject?) = apply { other?.keys()?.forEach { put(it, other.get(it)) } }

    fun logEvent(name: String, properties: JSONObject?) =
        record("logEvent $name ${JSONObject().putAll(common).putAll(dynamic?.getDynamicProperties()).putAll(properties)}")

    fun setUserId(userId: String, properties: JSONObject?) = record("setUserId $userId $properties")
    fun clearUser() = record("clearUser")
    fun getDeviceId(): String = madeDeviceId
    fun userInitialize(properties: JSONObject?) = record("userInitialize $properties")
    fun userUpdate(properties: JSONObject?) = record("userUpdate $properties")
    fun userAdd(properties: JSONObject?) = record("userAdd $properties")
    fun deviceInitialize(properties: JSONObject?) = record("deviceInitialize $properties")
    fun deviceUpdate(properties: JSONObject?) = record("deviceUpdate $properties")
    fun deviceAdd(properties: JSONObject?) = record("deviceAdd $properties")

    @Synchronized
    fun addCommon(properties: JSONObject?) {
        common.putAll(properties)
    }

    @Synchronized
    fun addCommon(name: String, value: Any?) {
        common.put(name, value)
    }

    @Synchronized
    fun clearCommonProperties(vararg names: String) = names.forEach { common.remove(it) }

    @Synchronized
    fun clearAllCommonProperties() = common.keys().asSequence().toList().forEach { common.remove(it) }

    fun registerDynamicProperties(properties: TapEventDynamicProperties?) {
        dynamic = properties
    }
}
