// Stand-in for the maker's library annotation com.tds.common.isc.IscMethod (not in the tree):
// names a static service method; com.xd.sdk.core.isc.IscServiceManager reads it.
package com.tds.common.isc

@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class IscMethod(val value: String)
