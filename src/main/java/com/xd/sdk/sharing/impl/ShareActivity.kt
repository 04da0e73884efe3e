/*
 * Runs one share inside a short-lived activity. It reads the platform parameter from the launching
 * intent, gets a matching AbsShare from ShareManager, and calls share on the main looper behind a
 * loading indicator. It then passes the result to ShareManager.handleShareResult and finishes.
 * Activity results are forwarded to the same implementation, and onResume can end the share early
 * through a flag on ShareManager.
 */
package com.xd.sdk.sharing.impl

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.SimpleLocalBroadcastManager
import com.xd.sdk.core.widget.LoadingManager
import com.xd.sdk.sharing.base.AbsShare
import com.xd.sdk.sharing.base.ISharePlatformParam
import com.xd.sdk.sharing.base.ShareResult

internal class ShareActivity : Activity() {
    companion object {
        @JvmStatic
        fun launchActivity(context: Context, param: ISharePlatformParam) {
            val intent = Intent(context, ShareActivity::class.java)
            intent.putExtra("shareParam", param)
            context.startActivity(intent)
        }
    }

    /**
     * Set in onCreate and nulled in onDestroy, so onActivityResult forwards nothing outside that
     * window.
     */
    private var shareImpl: AbsShare? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        shareImpl?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // From API 33 the typed overload is used; older versions read a raw Parcelable and cast
        // it, which yields null if the extra has another type.
        val shareParam = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra("shareParam", ISharePlatformParam::class.java)
        } else {
            intent.getParcelableExtra<Parcelable>("shareParam") as? ISharePlatformParam
        }

        // A missing or wrongly typed param closes the activity without calling handleShareResult,
        // so the stored callback gets no result.
        if (shareParam == null) {
            finish()
            return
        }

        shareImpl = ShareManager.getShareImpl(shareParam.platform)
        // Posting defers the loading indicator and the share call until after onCreate has
        // returned.
        Handler(Looper.getMainLooper()).post {
            LoadingManager.showLoading(this@ShareActivity)
            try {
                shareImpl?.share(this@ShareActivity, shareParam) {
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
        // Runs on every destroy, whether or not this share registered anything under that key.
        SimpleLocalBroadcastManager.getBroadCastManager("com.xd.sharing.mix.share.broadcast").unRegisterReceiver()
        SimpleLocalBroadcastManager.removeBroadCastManager("com.xd.sharing.mix.share.broadcast")
        shareImpl = null
    }

    override fun onResume() {
        super.onResume()
        if (ShareManager.instance.shouldCancelShareOnResume) {
            XDLogger.w("Share cancelled on resume")
            // Reset before reporting, so a later resume does not cancel a second time.
            ShareManager.instance.shouldCancelShareOnResume = false
            ShareManager.instance.handleShareResult(ShareResult.Cancel)
            finish()
        }
    }

    override fun onStop() {
        super.onStop()
        // Dismissed whenever the activity stops being visible, for example when another app's
        // share screen covers it.
        LoadingManager.dismissLoading()
    }
}
