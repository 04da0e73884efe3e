/*
 * Runs one share operation. launchActivity packs the parameter into an intent extra. onCreate
 * reads it back, picks the platform implementation from ShareManager and posts the share to the
 * main looper after showing a loading toast. A result reaches ShareManager.handleShareResult from
 * the share callback, from a caught NoClassDefFoundError, or from onResume when ShareManager's
 * cancel flag is set. Each of these paths then finishes the activity. Activity results are
 * forwarded to the chosen implementation.
 */
package com.xd.sharing.mix.impl

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import com.xd.sdk.core.utils.SimpleLocalBroadcastManager
import com.xd.intl.common.utils.XDLogger
import com.xd.sdk.core.widget.LoadingManager
import com.xd.sdk.sharing.base.AbsShare
import com.xd.sdk.sharing.base.ISharePlatformParam
import com.xd.sdk.sharing.base.ShareResult

class ShareActivity : Activity() {

    private var shareImpl: AbsShare? = null

    companion object {

        @JvmStatic
        fun launchActivity(context: Context, param: ISharePlatformParam) {
            val intent = Intent(context, ShareActivity::class.java)
            // The key must match the one read in onCreate.
            intent.putExtra("shareParam", param)
            context.startActivity(intent)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        shareImpl?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // API 33 adds the typed getParcelableExtra, and older versions use a safe cast. A missing
        // or wrong-typed extra yields null, and the activity then closes without reporting any
        // result.
        val param: ISharePlatformParam? = if (Build.VERSION.SDK_INT >= 33) {
            intent.getParcelableExtra("shareParam", ISharePlatformParam::class.java)
        } else {
            intent.getParcelableExtra<Parcelable>("shareParam") as? ISharePlatformParam
        }
        if (param == null) {
            finish()
            return
        }

        shareImpl = ShareManager.getShareImpl(param.getPlatform())
        Handler(Looper.getMainLooper()).post {
            LoadingManager.showLoading(this)
            try {
                shareImpl?.share(this, param) {
                    ShareManager.instance.handleShareResult(it)
                    finish()
                }
            } catch (e: NoClassDefFoundError) {
                XDLogger.w("share error: ${e.message}")
                ShareManager.instance
                    .handleShareResult(ShareResult.Failed(-4, "share error: ${e.message}"))
                finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters and removes the broadcast manager under this key, so its receiver does not
        // outlive the activity.
        val key = "com.xd.sharing.mix.share.broadcast"
        SimpleLocalBroadcastManager.getBroadCastManager(key).unRegisterReceiver()
        SimpleLocalBroadcastManager.removeBroadCastManager(key)
        shareImpl = null
    }

    override fun onResume() {
        super.onResume()
        val manager = ShareManager.instance
        if (manager.shouldCancelShareOnResume) {
            XDLogger.w("Share cancelled on resume")
            // The flag is cleared before reporting, so a later resume does not report Cancel
            // again.
            manager.shouldCancelShareOnResume = false
            manager.handleShareResult(ShareResult.Cancel)
            finish()
        }
    }

    override fun onStop() {
        super.onStop()
        // Hides the loading toast once the activity is no longer visible.
        LoadingManager.dismissLoading()
    }
}
