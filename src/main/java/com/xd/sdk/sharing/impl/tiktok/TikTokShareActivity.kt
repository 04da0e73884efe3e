/*
 * Receives TikTok's share response, maps it to a result code on a named local broadcast channel
 * and then closes. The response is read in onCreate, onNewIntent and onResume, and finish is
 * called only after a response was parsed.
 */
package com.xd.sdk.sharing.impl.tiktok

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.tiktok.open.sdk.share.ShareApi
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.SimpleLocalBroadcastManager

class TikTokShareActivity : Activity() {
    private val shareApi: ShareApi by lazy {
        ShareApi(this)
    }
    
    private fun handleShareResponse(intent: Intent?) {
        // An intent with no share response sends nothing and leaves the activity open.
        shareApi.getShareResponseFromIntent(intent)?.let {
            XDLogger.i("TikTokShareActivity handleShareResponse: $it")
            if (it.isSuccess) {
                SimpleLocalBroadcastManager.getBroadCastManager("com.xd.sharing.mix.share.broadcast").sendBroadcast(0, null)
            } else if (it.subErrorCode == -2 || it.subErrorCode == 20013) {
                SimpleLocalBroadcastManager.getBroadCastManager("com.xd.sharing.mix.share.broadcast").sendBroadcast(-1, null)
            } else {
                SimpleLocalBroadcastManager.getBroadCastManager("com.xd.sharing.mix.share.broadcast")
                    .sendBroadcast(-2, mapOf("errorCode" to it.subErrorCode, "errorMsg" to it.errorMsg, "extras" to it.extras?.toString()))
            }
            finish()
        }
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleShareResponse(intent)
    }
    
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleShareResponse(intent)
    }
    
    override fun onResume() {
        super.onResume()
        // This reads the Activity's stored intent, which onNewIntent above does not replace.
        handleShareResponse(intent)
    }
}
