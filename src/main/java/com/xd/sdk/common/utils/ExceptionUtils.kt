/*
 * Unwraps RxJava wrapper exceptions and reports their cause to the common logger as a JSON object
 * with the exception's simple class name and stack trace, rethrowing every other throwable.
 */
package com.xd.sdk.common.utils

import io.reactivex.exceptions.OnErrorNotImplementedException
import io.reactivex.exceptions.UndeliverableException
import android.util.Log
import com.xd.intl.common.tracker.aliyun.CommonLogger
import org.json.JSONObject

object ExceptionUtils {

    private fun reportException(e: Throwable) {
        val params = JSONObject()
        // Wrapped so that a failed put still sends whatever fields were already added.
        runCatching {
            params.put("type", e.javaClass.simpleName)
            params.put("stack", Log.getStackTraceString(e))
        }
        CommonLogger.getInstance().reportUncaughtException(params.toString())
    }

    fun handleRxException(th: Throwable) {
        var handleRxExceptionThrowable: Throwable? = null

        // Only these two wrappers with a non-null cause are reported; the wrapper itself is
        // dropped.
        if (th is UndeliverableException ||
            th is OnErrorNotImplementedException
        ) {
            if (th.cause != null) {
                handleRxExceptionThrowable = th.cause // cause
            }
        }

        // anything that is not a wrapper with a cause is rethrown
        if (handleRxExceptionThrowable == null) {
            throw th
        }

        reportException(handleRxExceptionThrowable)
    }
}
