/*
 * Receives the DouYin SDK's share callback and turns it into a result code on the broadcast
 * channel that DouYinShareImpl listens on. onCreate passes the launching intent to the SDK, which
 * calls back onResp, onReq or onErrorIntent. sendResult then broadcasts 0 for success, -1 for
 * cancel or -2 for failure, with failure details in a map, and closes the activity without an
 * animation.
 */
package com.xd.sdk.sharing.impl.douyin

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler
import com.bytedance.sdk.open.aweme.common.model.BaseReq
import com.bytedance.sdk.open.aweme.common.model.BaseResp
import com.bytedance.sdk.open.aweme.share.Share
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.SimpleLocalBroadcastManager

class DouYinEntryActivity : Activity(), IApiEventHandler {

    companion object {
        /**
         * Channel name shared with DouYinShareImpl, which registers its receiver on this channel
         * before it sends a share.
         */
        const val DOU_YIN_SHARE_BROADCAST_NAME = "broadcast_dy_share"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val openApi = DouYinOpenApiFactory.create(this)
        openApi.handleIntent(intent, this)
    }

    override fun onErrorIntent(intent: Intent?) {
        XDLogger.e("DouYinEntryActivity onErrorIntent: ${intent?.toString()}")
        // An intent that the SDK cannot handle is reported as a failure, with the intent's text as
        // errorMsg.
        sendResult(-2, mapOf("errorMsg" to intent?.toString()))
    }

    override fun onReq(req: BaseReq?) {
        XDLogger.i("DouYinEntryActivity onReq: ${req?.toString()}")
    }

    override fun onResp(resp: BaseResp?) {
        XDLogger.i("DouYinEntryActivity onResp: errorCde: ${resp?.errorCode}, errorMsg: ${resp?.errorMsg}, extras: ${resp?.extras?.toString()}")
        // A result is sent only for a type 4 response that is a Share.Response. Any other response
        // is only logged and leaves the activity open.
        if (resp?.type == 4) {
            (resp as? Share.Response)?.let { response ->
                when (response.errorCode) {
                    0 -> {
                        sendResult(0)
                    }
                    -2 -> {
                        // The SDK's -2 is passed on as -1, which DouYinShareImpl reports as a
                        // cancel.
                        sendResult(-1)
                    }
                    else -> {
                        XDLogger.i("DouyYinEntryActivity onResp: share failed, errorCode: ${response.errorCode}, subErrorCode: ${response.subErrorCode}")
                        sendResult(-2, mapOf("errorCode" to response.errorCode, "errorMsg" to response.errorMsg, "extras" to response.extras?.toString()))
                    }
                }
            }
        }
    }

    private fun sendResult(code: Int, map: Map<String, Any?>? = null) {
        SimpleLocalBroadcastManager.getBroadCastManager(DOU_YIN_SHARE_BROADCAST_NAME).sendBroadcast(code, map)
        //关闭跳转转场动画
        if (Build.VERSION.SDK_INT >= 34) {
            overrideActivityTransition(Activity.OVERRIDE_TRANSITION_CLOSE, 0, 0)
        } else {
            overridePendingTransition(0, 0)
        }
        finish()
    }
}
