package com.xd.sdk.core.isc

/**
 * Names a service class; IscServiceManager.register files it under this name.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class IscService(val value: String)
