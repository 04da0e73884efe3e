/*
 * Shares one Gson instance and offers helpers that turn JSON into lists or objects and back,
 * logging syntax errors and returning empty results instead of throwing.
 */
package com.xd.intl.common.utils

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException

object GsonUtils {

    private val _gson: Gson = GsonBuilder().create()

    @JvmStatic
    fun getGson(): Gson = _gson

    @JvmStatic
    fun <T> json2List(jsonStr: String?, clz: Class<Array<T>>): List<T> {
        return try {
            // A null result becomes an empty list; only JsonSyntaxException is caught, so other
            // exceptions still propagate.
            _gson.fromJson(jsonStr, clz)?.asList() ?: emptyList()
        } catch (e: JsonSyntaxException) {
            XDLogger.w("json2List error: ${e.message}")
            emptyList()
        }
    }

    @JvmStatic
    fun <T> json2Obj(jsonStr: String?, clazz: Class<T>): T? {
        return try {
            _gson.fromJson(jsonStr, clazz)
        } catch (e: JsonSyntaxException) {
            XDLogger.w("json2Obj error: ${e.message}")
            null
        }
    }

    @JvmStatic
    fun obj2Json(obj: Any?): String = if(obj == null) "" else _gson.toJson(obj)
}
