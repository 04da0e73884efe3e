/*
 * Holds live service instances keyed by class and finds them by the name in each class's
 * BridgeService annotation.
 */
package com.xd.sdk.enginebridge

import com.xd.sdk.enginebridge.annotation.BridgeService
import java.util.concurrent.ConcurrentHashMap

object BridgeHolder {
    private val serviceMap by lazy {
        ConcurrentHashMap<Class<out IBridgeService>, IBridgeService>()
    }

    fun register(serviceClz: Class<out IBridgeService>, service: IBridgeService) {
        // Registering the same class again replaces the earlier instance.
        serviceMap[serviceClz] = service
    }

    fun getBridgeService(serviceName: String): Map.Entry<Class<out IBridgeService>, IBridgeService> {
        return serviceMap.entries.find {
            serviceName == it.key.getAnnotation(BridgeService::class.java)?.value
        } ?: throw BridgeException.ServiceError()
    }
}
