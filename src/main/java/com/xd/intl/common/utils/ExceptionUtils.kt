/*
 * Unwraps RxJava error wrappers and reports the underlying cause as a JSON record holding the type
 * and stack trace; any other throwable is rethrown.
 */
package com.xd.intl.common.utils

import android.util.Log

import com.xd.intl.common.tracker.aliyun.CommonLogger

import io.reactivex.exceptions.OnErrorNotImplementedException
import io.reactivex.exceptions.UndeliverableException

import org.json.JSONObject

object ExceptionUtils {

    private fun reportException(e: Throwable) {
        val jsonObject = JSONObject()
        // If a put fails, the report is still sent with whatever fields were added.
        runCatching {
            jsonObject.put("type", e.javaClass.simpleName)
            jsonObject.put("stack", Log.getStackTraceString(e))
        }
        CommonLogger.getInstance().reportUncaughtException(jsonObject.toString())
    }

    fun handleRxException(th: Throwable) {
        // Only an UndeliverableException or OnErrorNotImplementedException with a non-null cause
        // is reported; a bare IllegalStateException, or a wrapper without a cause, hits the elvis
        // and is thrown unchanged.
        val e = if ((th is UndeliverableException || th is OnErrorNotImplementedException) && th.cause != null) {
            th.cause
        } else {
            null
        } ?: throw th
        reportException(e)
    }

}
