// Stand-in for the maker's library registry com.tds.common.isc.IscServiceManager (not in the tree):
// forwards to the program's com.xd.sdk.core.isc.IscServiceManager, so both APIs share one registry.
package com.tds.common.isc

import com.xd.sdk.core.isc.IscServiceManager as Registry

object IscServiceManager {
    @JvmStatic
    @Throws(IscException::class)
    fun register(clazz: Class<*>) = rethrow { Registry.register(clazz) }

    @JvmStatic
    fun hasService(name: String): Boolean = Registry.hasService(name)

    @JvmStatic
    @Throws(IscException::class)
    fun service(name: String): Service = Service(rethrow { Registry.getService(name) })
}
