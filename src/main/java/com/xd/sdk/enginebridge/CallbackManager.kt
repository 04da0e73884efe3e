/*
 * Holds bridge callbacks in a concurrent map under generated ids: addCallback stores one and
 * returns its id, getEntry looks it up, and removeCallback drops it. The onceTime flag is only
 * stored here, for callers to read.
 */
package com.xd.sdk.enginebridge

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

object CallbackManager {

    private val callbackMap = ConcurrentHashMap<String, Entry>()
    private val idCounter = AtomicLong(0)

    data class Entry(val callback: IBridgeCallback, val onceTime: Boolean)

    @JvmStatic
    fun addCallback(callback: IBridgeCallback?, onceTime: Boolean): String? {
        if (callback == null) return null

        // The counter keeps ids distinct even when two calls fall in the same millisecond.
        val id = "engine_cb_${System.currentTimeMillis()}_${
            idCounter.getAndIncrement()
        }"
        callbackMap[id] = Entry(callback, onceTime)
        return id
    }

    @JvmStatic
    fun getEntry(id: String?): Entry? {
        if (id == null) return null
        return callbackMap[id]
    }

    @JvmStatic
    fun removeCallback(id: String?) {
        if (id != null) {
            callbackMap.remove(id)
        }
    }
}
