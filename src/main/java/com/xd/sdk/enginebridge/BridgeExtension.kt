/*
 * Routes calls from the SDK into the game engine and the engine's replies back to SDK callbacks. A
 * Unity handler or a UE native pointer is registered first. callEngineFunction prefers Unity;
 * otherwise it calls UE through JNI with an id from CallbackManager, and the engine answers later
 * through invokeEngineCallback using that id. If neither handler is registered, the callback gets
 * an error result.
 */
package com.xd.sdk.enginebridge

object BridgeExtension {
    interface EngineFunction {
        fun callEngineFunction(functionName: String, args: String?, onceTime: Boolean, callback: IBridgeCallback?)
    }

    private var unityHandler: EngineFunction? = null
    /**
     * Zero means no UE handler is registered; any other value selects the JNI path.
     */
    private var ueHandlerPtr: Long = 0

    // JNI method declaration for UE
    private external fun callUEFunction(
        handlerPtr: Long, 
        functionName: String, 
        args: String,
        callbackId: String
    )

    @JvmStatic
    fun registerEngineFunction(handler: EngineFunction) {
        BridgeLogger.info("Registering Unity engine function handler")
        unityHandler = handler
    }

    @JvmStatic
    fun registerUEEngineFunction(handlerPtr: Long) {
        BridgeLogger.info("Registering UE function handler with pointer: $handlerPtr")
        ueHandlerPtr = handlerPtr
    }

    @JvmStatic
    fun invokeEngineCallback(callbackId: String?, result: String) {
        BridgeLogger.info("Completing callback for ID: $callbackId")
        val entry = CallbackManager.getEntry(callbackId)
        
        if (entry != null) {
            handleEngineResult(entry.callback, result)
            // One-shot callbacks are removed after their first result; others stay until
            // cancelEngineCallback removes them.
            if (entry.onceTime) {
                CallbackManager.removeCallback(callbackId)
            }
        } else {
            BridgeLogger.warn("No callback found in CallbackManager for ID: $callbackId")
        }
    }

    @JvmStatic
    fun cancelEngineCallback(callbackId: String?) {
        CallbackManager.removeCallback(callbackId)
    }

    @JvmStatic
    fun callEngineFunction(functionName: String?, args: String?, onceTime: Boolean = false, callback: IBridgeCallback?) {
        if (functionName.isNullOrEmpty()) {
            // A null or empty name is answered at once with an error whose message is "null", and
            // neither engine is reached.
            callback?.onResult(BridgeResult(BridgeResult.RESULT_ERROR, "null", "", "", false).toJson())
            return
        }

        when {
            // If Unity handler is available, use it
            unityHandler != null -> {
                unityHandler?.callEngineFunction(functionName, args, onceTime, callback)
            }
            // If UE handler is available, use it
            ueHandlerPtr != 0L -> {
                // invokeEngineCallback later finds the callback by this id; a null id is sent as
                // an empty string.
                val callbackId = CallbackManager.addCallback(callback, onceTime)
                callUEFunction(
                    ueHandlerPtr,
                    functionName,
                    args ?: "",
                    callbackId ?: ""
                )
            }
            else -> {
                // Neither handler is available
                callback?.onResult(BridgeResult(BridgeResult.RESULT_ERROR, "Engine function handler not available", "", "", false).toJson())
            }
        }
    }

    private fun handleEngineResult(callback: IBridgeCallback?, result: String) {
        callback?.onResult(result)
    }
}
