/*
 * Receives the callback intent from the Douyin open SDK and lets the SDK dispatch it to this
 * activity's handler methods. A share response becomes an integer result broadcast through the
 * local broadcast manager named below: 0 on success, -1 when the SDK reports code -2, and -2 with
 * error details otherwise. After broadcasting, the activity finishes with no transition animation.
 */
package com.xd.sharing.mix.impl.douyin

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler
import com.bytedance.sdk.open.aweme.common.model.BaseReq
import com.bytedance.sdk.open.aweme.common.model.BaseResp
import com.bytedance.sdk.open.aweme.share.Share
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory
import com.xd.sdk.core.utils.SimpleLocalBroadcastManager
import com.xd.intl.common.utils.XDLogger

class DouYinEntryActivity: Activity(), IApiEventHandler {

    companion object {
        /**
         * Listeners must register under this exact name to receive the share results.
         */
        const val DOU_YIN_SHARE_BROADCAST_NAME = "broadcast_dy_share"
    }

    private fun sendResult(actionType: Int, params: Map<String, Any?>? = null) {
        SimpleLocalBroadcastManager.getBroadCastManager(DOU_YIN_SHARE_BROADCAST_NAME)
            .sendBroadcast(actionType, params)

        // Every broadcasting path ends here, so a sent result always closes the activity. Zero
        // animation resources suppress the transition on both the newer and the deprecated API.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            overrideActivityTransition(Activity.OVERRIDE_TRANSITION_CLOSE, 0, 0)
        } else {
            @Suppress("DEPRECATION")
            overridePendingTransition(0, 0)
        }
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // handleIntent parses the launching intent and calls back onResp, onReq or onErrorIntent
        // on this activity.
        DouYinOpenApiFactory.create(this).handleIntent(intent, this)
    }

    override fun onErrorIntent(intent: Intent?) {
        XDLogger.e("DouYinEntryActivity onErrorIntent: ${intent?.toString()}")
        sendResult(-2, mapOf("errorMsg" to intent?.toString()))
    }

    override fun onReq(req: BaseReq?) {
        // Requests are only logged, with no broadcast and no finish.
        XDLogger.i("DouYinEntryActivity onReq: ${req?.toString()}")
    }

    override fun onResp(resp: BaseResp?) {
        XDLogger.i("DouYinEntryActivity onResp: errorCde: ${resp?.errorCode}, errorMsg: ${resp?.errorMsg}, extras: ${resp?.extras?.toString()}")
        // type 4 is the share response
        if (resp?.type == 4) {
            val shareResp = resp as? Share.Response
            if (shareResp != null) {
                // For example, errorCode -2 broadcasts -1 with no params, while errorCode -3
                // broadcasts -2 carrying that code, its message and extras.
                when(shareResp.errorCode) {
                    0 -> {
                        sendResult(0)
                    }
                    -2 -> {
                        sendResult(-1)
                    }
                    else -> {
                        XDLogger.i("DouyYinEntryActivity onResp: share failed, errorCode: ${shareResp.errorCode}, subErrorCode: ${shareResp.subErrorCode}")
                        sendResult(-2, mapOf(
                            "errorCode" to shareResp.errorCode,
                            "errorMsg" to shareResp.errorMsg,
                            "extras" to shareResp.extras?.toString()
                        ))
                    }
                }
            }
        }
    }
}
