package com.xd.sdk.core.isc

import java.util.concurrent.ConcurrentHashMap

/**
 * The one service registry. It also reads the com.tds.common.isc annotations, and that API forwards
 * here, so a service registered through either API is found through both.
 */
object IscServiceManager {
    private val services = ConcurrentHashMap<String, Service>()

    /**
     * Files the class under its service name; registering a name again replaces the earlier class.
     */
    @JvmStatic
    @Throws(IscException::class)
    fun register(clazz: Class<*>) {
        val name = clazz.getAnnotation(IscService::class.java)?.value
            ?: clazz.getAnnotation(com.tds.common.isc.IscService::class.java)?.value
            ?: throw IscException("${clazz.name} is not an IscService")
        val methods = HashMap<String, Method>()
        clazz.declaredMethods.forEach {
            val methodName = it.getAnnotation(IscMethod::class.java)?.value
                ?: it.getAnnotation(com.tds.common.isc.IscMethod::class.java)?.value
                ?: return@forEach
            methods[methodName] = Method(it)
        }
        services[name] = Service(methods)
    }

    @JvmStatic
    fun hasService(name: String): Boolean = services.containsKey(name)

    @JvmStatic
    @Throws(IscException::class)
    fun getService(name: String): Service = services[name] ?: throw IscException("service $name is not registered")
}

class Service internal constructor(private val methods: Map<String, Method>) {
    @Throws(IscException::class)
    fun getMethod(name: String): Method = methods[name] ?: throw IscException("method $name is not found")

    @Throws(IscException::class)
    fun directCall(name: String, vararg args: Any?): Any? = getMethod(name).call(*args)
}
