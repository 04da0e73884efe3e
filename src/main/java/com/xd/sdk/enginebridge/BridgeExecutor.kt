/*
 * Runs a command against a registered service by reflection and sends the method's result back as
 * JSON. execute validates the command first, then invoke gets the service object from
 * BridgeHolder, picks the annotated method and its arguments, and calls it; reflection failures
 * come out as ArgsError.
 */
package com.xd.sdk.enginebridge

import com.google.gson.Gson
import com.xd.sdk.enginebridge.annotation.BridgeMethod
import java.lang.reflect.InvocationTargetException

class BridgeExecutor {

    private fun invoke (command: BridgeCommand, callback: IBridgeCallback?): Any? {
        // This lookup sits outside the try, so a missing service escapes as ServiceError instead
        // of being wrapped as ArgsError.
        val bridgeServiceEntry = BridgeHolder.getBridgeService(command.service)

        return try {
            // The first annotated method whose built arguments fit its parameter count is used
            val (bridgeMethod, args) = BridgeReflectUtils.getRegisterService(command)
                .methods.firstNotNullOfOrNull {
                    if (it.getAnnotation(BridgeMethod::class.java)?.value == command.method) {
                        val methodArgs = BridgeReflectUtils.constructorCommandArgs(it, command, callback)
                        // A method whose built argument count differs from its parameter count is
                        // skipped, so the next method with the same annotation value is tried.
                        if (methodArgs.size == it.parameterTypes.size) it to methodArgs else null
                    } else {
                        null
                    }
                } ?: throw BridgeException.ArgsError()

            bridgeMethod.invoke(bridgeServiceEntry.value, *args)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
            throw BridgeException.ArgsError(e.cause?.message ?: "")
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
            throw BridgeException.ArgsError(e.cause?.message ?: "")
        } catch (e: InvocationTargetException) {
            e.printStackTrace()
            throw BridgeException.ArgsError(e.cause?.message ?: "")
        }
    }

    @Throws(BridgeException::class)
    internal fun execute (command: BridgeCommand, callback: IBridgeCallback?) {
        BridgeReflectUtils.checkCommand(command)
        // Reflection returns null for void methods, so nothing is sent back; the result is also
        // dropped when there is no callback.
        invoke(command, callback)?.takeIf { callback != null }?.let {
            val res = Gson().toJson(it)
            callback?.onResult(res)
        }
    }

}
