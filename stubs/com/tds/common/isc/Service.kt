// Stand-in for the maker's library classes com.tds.common.isc.Service and its method handle (not in
// the tree): they wrap the program registry's service and Method.
package com.tds.common.isc

class Service(private val service: com.xd.sdk.core.isc.Service) {
    @Throws(IscException::class)
    fun method(name: String): Method = Method(rethrow { service.getMethod(name) })
}

class Method(private val method: com.xd.sdk.core.isc.Method) {
    @Throws(IscException::class)
    fun call(vararg args: Any?): Any? = rethrow { method.call(*args) }
}
