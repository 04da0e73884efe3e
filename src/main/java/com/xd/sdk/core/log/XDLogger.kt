/*
 * Sends debug, info, warn and error messages to Android logcat under a tag with a version suffix,
 * and passes each non-empty message with its level to one optional registered callback. Null or
 * empty messages are dropped before any output. Debug lines reach logcat only in debuggable mode,
 * but the callback gets them either way.
 */
package com.xd.sdk.core.log

import android.util.Log

import com.xd.sdk.core.utils.EnvHelper

object XDLogger {

    private val TAG: String =
        "${XDLogger::class.java.simpleName}_7.7.0"

    /**
     * 日志回调接口
     */
    interface IXDLoggerCallback {
        fun onLog(level: Int, message: String)
    }

    private var loggerCallback: IXDLoggerCallback? = null

    @JvmStatic
    fun d(string: String?) {
        printLog(Log.DEBUG, TAG, string)
    }

    @JvmStatic
    fun e(string: String?) {
        printLog(Log.ERROR, TAG, string)
    }

    @JvmStatic
    fun i(string: String?) {
        printLog(Log.INFO, TAG, string)
    }

    private fun isDebug(): Boolean {
        return EnvHelper.isLogDebuggable()
    }

    private fun printLog(level: Int, tag: String, message: String?) {
        if (!message.isNullOrEmpty()) {
            when (level) {
                // Debug output depends on EnvHelper's debuggable flag, while info, warn and error
                // always print.
                Log.DEBUG -> if (isDebug()) Log.d(tag, message)
                Log.INFO -> Log.i(tag, message)
                Log.WARN -> Log.w(tag, message)
                Log.ERROR -> Log.e(tag, message)
            }
            loggerCallback?.onLog(level, message)
        }
    }

    @JvmStatic
    fun w(string: String?) {
        printLog(Log.WARN, TAG, string)
    }

    /**
     * Registering replaces any earlier callback, because only one is held.
     */
    fun registerLoggerCallback(callback: IXDLoggerCallback) {
        this.loggerCallback = callback
    }

    /**
     * 带子 tag 的 info 日志
     */
    @JvmStatic
    fun i(tag: String, string: String?) {
        printLog(Log.INFO, "$TAG-$tag", string)
    }
}
