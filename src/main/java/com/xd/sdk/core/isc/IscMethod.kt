package com.xd.sdk.core.isc

/**
 * Names a static method of a service class, so callers reach it by this name.
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class IscMethod(val value: String)
