/*
 * Shares one default Gson instance for JSON conversion, turning malformed input into a logged
 * warning plus an empty or null result.
 */
package com.xd.sdk.core.utils

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.xd.sdk.core.log.XDLogger

/**
 * Json序列化和反序列化工具类。
 */
object GsonUtils {

    private val _gson: Gson = GsonBuilder().create()

    @JvmStatic
    val gson: Gson get() = _gson

    @JvmStatic
    fun <T> json2List(s: String?, clz: Class<Array<T>>): List<T> {
        return try {
            // Null input makes fromJson return null, giving an empty list; only syntax errors are
            // caught.
            _gson.fromJson(s, clz)?.asList() ?: emptyList()
        } catch (e: JsonSyntaxException) {
            XDLogger.w("json2List error: ${e.message}")
            emptyList()
        }
    }

    @JvmStatic
    fun <T> json2Obj(s: String?, clazz: Class<T>): T? {
        return try {
            _gson.fromJson(s, clazz)
        } catch (e: JsonSyntaxException) {
            XDLogger.w("json2Obj error: ${e.message}")
            null
        }
    }

    @JvmStatic
    fun obj2Json(o: Any?): String =
        if (o == null) "" else _gson.toJson(o)

}
