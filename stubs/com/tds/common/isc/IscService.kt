// Stand-in for the maker's library annotation com.tds.common.isc.IscService (not in the tree):
// names a service class; com.xd.sdk.core.isc.IscServiceManager reads it.
package com.tds.common.isc

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class IscService(val value: String)
