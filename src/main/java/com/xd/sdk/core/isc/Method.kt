/*
 * Invokes a reflected method with a null receiver and rethrows any Throwable as IscException.
 */
package com.xd.sdk.core.isc

class Method(private val method: java.lang.reflect.Method) {
    @Throws(IscException::class)
    fun call(vararg args: Any?): Any? {
        try {
            return method.invoke(null, *args)
        } catch (e: Throwable) {
            throw IscException(e)
        }
    }
}
