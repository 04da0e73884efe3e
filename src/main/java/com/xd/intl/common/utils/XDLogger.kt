/*
 * Sends messages to Android Log under a shared tag and passes each non-empty message to an
 * optional registered callback.
 */
package com.xd.intl.common.utils

import android.util.Log
import com.xd.sdk.core.utils.EnvHelper

/**
 * 控制台日志管理
 * 生产环境Release模式时, 日志等级不打印低等级隐私信息
 */
object XDLogger {
    interface IXDLoggerCallback {
        fun onLog(level: Int, message: String)
    }

    /**
     * Only one callback is held; registering again replaces the previous one.
     */
    private var loggerCallback: IXDLoggerCallback? = null

    private val TAG = XDLogger::class.java.simpleName + "_6.30.0"

    @JvmStatic
    fun d(msg: String?) {
        printLog(Log.DEBUG, TAG, msg)
    }

    @JvmStatic
    fun e(msg: String?) {
        printLog(Log.ERROR, TAG, msg)
    }

    @JvmStatic
    fun i(msg: String?) {
        printLog(Log.INFO, TAG, msg)
    }

    @JvmStatic
    fun w(msg: String?) {
        printLog(Log.WARN, TAG, msg)
    }

    @JvmStatic
    fun i(tag: String, msg: String?) {
        // The extra tag is appended to the shared tag, joined by a hyphen.
        printLog(Log.INFO, "$TAG-$tag", msg)
    }

    private fun isDebug(): Boolean {
        return EnvHelper.isLogDebuggable()
    }

    private fun printLog(level: Int, tag: String, msg: String?) {
        // Null or empty messages are dropped before logging, and the callback never sees them.
        if (msg.isNullOrEmpty()) {
            return
        }
        when (level) {
            Log.INFO -> Log.i(tag, msg)
            // Debug output is printed only when logging is debuggable, but the callback still
            // receives the message.
            Log.DEBUG -> if (isDebug()) Log.d(tag, msg)
            Log.WARN -> Log.w(tag, msg)
            Log.ERROR -> Log.e(tag, msg)
        }
        loggerCallback?.onLog(level, msg)
    }

    fun registerLoggerCallback(callback: IXDLoggerCallback) {
        loggerCallback = callback
    }
}
