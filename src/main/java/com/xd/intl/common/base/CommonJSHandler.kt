/*
 * Moves JSON strings onto the main thread and passes them to a weakly held ICommonMessageHandler.
 * sendJSMethodInvokeData may be called from any thread, and handleMessage later calls
 * onJSJsonDataCall there, logging exceptions instead of rethrowing.
 */
package com.xd.intl.common.base

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.xd.intl.common.utils.TDSLogger
import java.lang.ref.WeakReference

class CommonJSHandler<T: ICommonMessageHandler>(reference: T): Handler(Looper.getMainLooper())  {

    private val weakReference: WeakReference<T> = WeakReference(reference)

    override fun handleMessage(msg: Message) {
        // Once the handler has been garbage-collected, queued messages are dropped silently.
        weakReference.get()?.let { handler ->
            when (msg.what) {
                MSG_WHAT -> {
                    try {
                        // A non-String obj becomes null rather than throwing.
                        val data = msg.obj as? String
                        handler.onJSJsonDataCall(data)

                    }catch (ex: Exception) {
                        TDSLogger.e("call Message result error: ${ex.message}")
                    }
                }

                else -> {
                    TDSLogger.w("handle js Message: unknown message what = ${msg.what}")
                }
            }
        }
    }

    fun sendJSMethodInvokeData(jsonStr: String?) {
        val message = Message.obtain().apply {
            what = MSG_WHAT
            obj = jsonStr
        }
        sendMessage(message)
    }

    fun release() {
        // A null token removes every pending message and callback on this Handler.
        removeCallbacksAndMessages(null)
    }

    companion object {
        private const val MSG_WHAT = 1
    }
}
