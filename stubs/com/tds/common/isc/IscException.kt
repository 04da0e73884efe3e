// Stand-in for the maker's library class com.tds.common.isc.IscException (not in the tree):
// the checked failure of this API; it carries over the program registry's IscException.
package com.tds.common.isc

class IscException(message: String?, cause: Throwable?) : Exception(message, cause)

internal inline fun <T> rethrow(block: () -> T): T = try {
    block()
} catch (e: com.xd.sdk.core.isc.IscException) {
    throw IscException(e.message, e.cause)
}
