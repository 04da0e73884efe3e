package com.xd.sdk.enginebridge

import android.app.Activity
import com.xd.sdk.core.utils.LifeUtil
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.lang.reflect.Method

/**
 * Reads engine commands for BridgeExecutor. A command's args are a JSON object: a method whose one
 * plain parameter is a JSONObject gets the whole object, other methods take the object's values in
 * order for their plain parameters. An Activity parameter gets the activity on top, an
 * IBridgeCallback parameter the command's callback.
 */
internal object BridgeReflectUtils {

    fun checkCommand(command: BridgeCommand) {
        if (command.service.isNullOrEmpty()) throw BridgeException.ServiceError("service is empty")
        if (command.method.isNullOrEmpty()) throw BridgeException.MethodError("method is empty")
        parseArgs(command)
    }

    fun getRegisterService(command: BridgeCommand): Class<*> = BridgeHolder.getBridgeService(command.service).key

    /**
     * Stops at the first plain parameter left without a value, so the array is then shorter than
     * the parameter list.
     */
    fun constructorCommandArgs(method: Method, command: BridgeCommand, callback: IBridgeCallback?): Array<Any?> {
        val args = parseArgs(command)
        val types = method.parameterTypes
        val plain = types.filter { !Activity::class.java.isAssignableFrom(it) && it != IBridgeCallback::class.java }
        val values = if (plain.size == 1 && plain[0] == JSONObject::class.java) mutableListOf<Any?>(args)
        else args.keys().asSequence().map { args.opt(it) }.toMutableList()
        val result = ArrayList<Any?>()
        for (type in types) {
            when {
                Activity::class.java.isAssignableFrom(type) -> result.add(LifeUtil.getTopActivity())
                type == IBridgeCallback::class.java -> result.add(callback)
                values.isEmpty() -> break
                else -> result.add(convert(values.removeAt(0), type))
            }
        }
        return result.toTypedArray()
    }

    private fun parseArgs(command: BridgeCommand): JSONObject = try {
        if (command.args.isNullOrEmpty()) JSONObject() else JSONObject(command.args)
    } catch (e: JSONException) {
        throw BridgeException.ParseError(e.message ?: "")
    }

    private fun convert(value: Any?, type: Class<*>): Any? = try {
        when {
            value == null || value == JSONObject.NULL -> null
            type == String::class.java -> value.toString()
            type == Int::class.javaPrimitiveType || type == Int::class.javaObjectType -> value.toString().toInt()
            type == Long::class.javaPrimitiveType || type == Long::class.javaObjectType -> value.toString().toLong()
            type == Boolean::class.javaPrimitiveType || type == Boolean::class.javaObjectType -> value.toString().toBooleanStrict()
            type == JSONObject::class.java -> value as? JSONObject ?: JSONObject(value.toString())
            type.isArray && type.componentType == String::class.java ->
                (value as? JSONArray ?: JSONArray(value.toString())).let { a -> Array(a.length()) { a.optString(it) } }
            else -> type.cast(value)
        }
    } catch (e: Exception) {
        throw BridgeException.ArgsError("${e.message}")
    }
}
