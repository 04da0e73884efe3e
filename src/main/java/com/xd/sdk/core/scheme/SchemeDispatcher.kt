package com.xd.sdk.core.scheme

import android.app.Activity
import android.net.Uri

import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.core.utils.LifeUtil

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Scheme 分发器基础能力。
 *
 * 负责维护 [SchemeHandler] 列表，并按注册顺序将传入的 [android.net.Uri]
 * 分发给第一个可处理它的处理器。
 *
 */
object SchemeDispatcher {

    private const val TAG = "SchemeDispatcher"
    /**
     * Copy-on-write lets dispatch iterate over a snapshot while handlers are added or removed
     * concurrently.
     */
    private val handlers = CopyOnWriteArrayList<SchemeHandler>()
    const val COMMON_SCHEME_HOST = "xd.web.dispatcher"

    fun getCommonScheme(): String {
        // For example, package com.example.game gives the scheme xd.game.com.example.game.
        return "xd.game.${LifeUtil.getApp().packageName}"
    }
    /**
     * 判断是否有任一已注册 [SchemeHandler] 可以处理该 URI。
     *
     * @param uri 要检查的 scheme URI。
     * @return 当任一 handler 的 [SchemeHandler.canHandle] 返回 `true` 时为 `true`。
     */
    fun canHandle(uri: Uri): Boolean {
        return handlers.any { it.canHandle(uri) }
    }

    /**
     * 清除该分发器中的所有已注册处理器。
     */
    fun clearHandlers() {
        handlers.clear()
        if (EnvHelper.isLogDebuggable()) {
            XDLogger.d("$TAG clearHandlers")
        }
    }

    /**
     * 将 URI 交给第一个可处理它的已注册 [SchemeHandler]。
     *
     * @param activity 转交给处理器的 Activity 上下文。
     * @param uri 要分发的 scheme URI。
     * @return 找到处理器时返回其结果，处理器抛出异常或未找到处理器时返回错误结果。
     */
    fun dispatch(activity: Activity, uri: Uri): SchemeResult {
        // Registration order is priority: the first handler whose canHandle returns true wins, and
        // later matches are never consulted.
        for (handler in handlers) {
            if (handler.canHandle(uri)) {
                if (EnvHelper.isLogDebuggable()) {
                    XDLogger.d("$TAG found handler: ${handler::class.java.simpleName} for uri: $uri")
                }
                // A handler exception becomes error 1003 instead of reaching the Activity; only
                // Exception is caught, so Errors still propagate.
                return try {
                    handler.handle(activity, uri)
                } catch (e: Exception) {
                    XDLogger.e("$TAG handler error: ${e.message}")
                    SchemeResult.Error(1003, "Handler exception: ${e.message}")
                }
            }
        }
        XDLogger.w("$TAG no handler found for uri: $uri")
        // Code 1002 also covers an empty handler list.
        return SchemeResult.Error(1002, "No handler found for uri: $uri")
    }

    /**
     * 注册一个处理器。重复注册会被忽略。
     *
     * @param handler 要注册的处理器。
     */
    fun registerHandler(handler: SchemeHandler) {
        // Duplicates are detected with equals(), so an equal but distinct instance is also
        // ignored.
        if (handlers.contains(handler)) {
            return
        }
        handlers.add(handler)
        if (EnvHelper.isLogDebuggable()) {
            XDLogger.d("$TAG registerHandler: ${handler::class.java.simpleName}")
        }
    }

    /**
     * 取消注册某个处理器（若存在）。
     *
     * @param handler 要移除的处理器。
     */
    fun unregisterHandler(handler: SchemeHandler) {
        handlers.remove(handler)
        if (EnvHelper.isLogDebuggable()) {
            XDLogger.d("$TAG unregisterHandler: ${handler::class.java.simpleName}")
        }
    }
}
