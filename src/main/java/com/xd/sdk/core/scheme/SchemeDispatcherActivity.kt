/*
 * Takes the URI from the intent data, both on creation and on each new intent, and hands it to
 * SchemeDispatcher. It logs the success or error result, then closes itself. finish is overridden
 * so that every close, including the missing-URI path, happens with no transition animation.
 */
package com.xd.sdk.core.scheme

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle

import com.xd.sdk.core.log.XDLogger

/**
 * 过渡 Activity：从 Intent 的 `data` 中取出 scheme URI，交给
 * [SchemeDispatcher] 分发，随后立即关闭。
 *
 */
class SchemeDispatcherActivity : Activity() {

    companion object {
        private const val TAG = "SchemeDispatcherActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleIntent(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent pointing at the newest intent, so later reads see this URI and
        // not the first one.
        setIntent(intent)
        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent?) {
        val uri = intent?.data
        if (uri == null) {
            XDLogger.w("$TAG handleIntent: uri is null, finishing activity")
            finish()
            return
        }
        XDLogger.i("$TAG handleIntent uri: $uri")
        val result = SchemeDispatcher.dispatch(this, uri)
        when (result) {
            is SchemeResult.Success -> {
                XDLogger.i("$TAG scheme handled successfully")
            }
            is SchemeResult.Error -> {
                XDLogger.w("$TAG scheme handle error: code=${result.code}, message=${result.message}")
            }
        }
        // The activity finishes whatever the result, so it never stays open after a dispatch.
        finish()
    }

    override fun finish() {
        // Disable Activity transition animations.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            overrideActivityTransition(OVERRIDE_TRANSITION_CLOSE, 0, 0)
        } else {
            @Suppress("DEPRECATION")
            overridePendingTransition(0, 0)
        }
        super.finish()
    }
}
