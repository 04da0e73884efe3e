package com.xd.sdk.core.isc

class Method(private val method: java.lang.reflect.Method) {
    @Throws(IscException::class)
    fun <T> call(vararg args: Any?): T {
        try {
            // The null receiver means only static methods can be invoked. Any thrown failure
            // becomes an IscException.
            return method.invoke(null, *args) as T
        } catch (e: Throwable) {
            throw IscException(e)
        }
    }
}
