package com.xd.sdk.enginebridge

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.xd.sdk.core.utils.LifeUtil
import java.util.concurrent.ConcurrentHashMap

/**
 * The engine's entry to the bridge. init registers the modules' services that are present; the
 * engine then sends JSON commands to callHandler. Each answer goes back as a BridgeResult JSON to
 * the callbacks registered with registerHandler or, when there are none, to the engine's native
 * handler through BridgeExtension.callEngineFunction under RESULT_FUNCTION.
 */
object EngineBridge : IBridge {
    const val RESULT_FUNCTION = "onBridgeResult"

    private val executor = BridgeExecutor()
    private val handlers = ConcurrentHashMap<String, IBridgeCallback>()
    private val services = listOf(
        "com.xd.sdk.common.bridge.BridgeCommonImpl",
        "com.xd.sdk.push.bridge.BridgePushImpl",
        "com.xd.sdk.payment.bridge.BridgePaymentImpl",
        "com.xd.intl.account.unitybridge.XDGLoginServiceImpl",
        "com.xd.intl.common.bridge.XDGCoreServiceImpl"
    )

    override fun register(templClass: Class<out IBridgeService>, handler: IBridgeService) {
        BridgeHolder.register(templClass, handler)
    }

    override fun init(activity: Activity) {
        LifeUtil.init(activity)
        services.forEach { name ->
            // A module left out of the game has no service class; its commands get ServiceError.
            runCatching {
                val impl = Class.forName(name)
                @Suppress("UNCHECKED_CAST")
                val service = impl.interfaces.first { IBridgeService::class.java.isAssignableFrom(it) } as Class<out IBridgeService>
                register(service, impl.getDeclaredConstructor().newInstance() as IBridgeService)
            }.onFailure { BridgeLogger.warn("register $name failed: ${it.message}") }
        }
    }

    override fun registerHandler(handlerName: String, bridgeCallback: IBridgeCallback) {
        handlers[handlerName] = bridgeCallback
    }

    override fun callHandler(message: String) {
        val command = BridgeCommand.fromJson(message)
        if (command == null) {
            reply(BridgeResult(BridgeResult.RESULT_ERROR, BridgeException.ParseError().message ?: "", "", ""))
            return
        }
        // Services touch views and activities, so commands run on the main thread.
        Handler(Looper.getMainLooper()).post {
            // Gson leaves a missing callbackId null.
            val callbackId = command.callbackId ?: ""
            val callback = if (command.callback) IBridgeCallback { data ->
                reply(BridgeResult(BridgeResult.RESULT_SUCCESS, "", callbackId, data, command.onceTime))
            } else null
            try {
                executor.execute(command, callback)
            } catch (e: BridgeException) {
                reply(BridgeResult(BridgeResult.RESULT_ERROR, e.message ?: "", callbackId, "", command.onceTime))
            }
        }
    }

    private fun reply(result: BridgeResult) {
        val json = result.toJson()
        if (handlers.isEmpty()) {
            BridgeExtension.callEngineFunction(RESULT_FUNCTION, json, callback = null)
        } else {
            handlers.values.forEach { it.onResult(json) }
        }
    }
}
