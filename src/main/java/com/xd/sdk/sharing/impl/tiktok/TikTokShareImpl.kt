/*
 * Shares a video or image to TikTok through the TikTok open SDK's ShareApi and reports one
 * ShareResult back through an InternalCallback. checkValid rejects a missing client key or empty
 * content, stores the callback and activity, and registers a listener on a local broadcast manager
 * that turns codes 0, -1 and -2 into success, cancel and failure. doShare builds the media content
 * and sends the request. When the request is accepted, it arms a delayed resume flag and registers
 * a receiver whose stay-in action counts as success. Every outcome goes through sendResult, which
 * cancels the pending flag, reports, resets the flag, unregisters the receiver and drops the
 * stored references. checkValid must run before doShare so that sendResult can reach the activity
 * when it unregisters.
 */
package com.xd.sdk.sharing.impl.tiktok

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.tiktok.open.sdk.share.Format
import com.tiktok.open.sdk.share.MediaType
import com.tiktok.open.sdk.share.ShareApi
import com.tiktok.open.sdk.share.ShareRequest
import com.tiktok.open.sdk.share.model.MediaContent
import com.xd.intl.common.utils.XDConfigManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.SimpleLocalBroadcastManager
import com.xd.sdk.sharing.base.AbsShare
import com.xd.sdk.sharing.base.ISharePlatformParam
import com.xd.sdk.sharing.base.ShareResult
import com.xd.sdk.sharing.callback.InternalCallback
import com.xd.sdk.sharing.impl.ShareManager
import com.xd.sdk.sharing.util.ShareInternalUtility
import java.lang.ref.WeakReference

class TikTokShareImpl : AbsShare() {

    /**
     * Created in doShare and kept here so sendResult can unregister it.
     */
    private var stayInTTBroadcastReceiver: BroadcastReceiver? = null
    /**
     * Held weakly so this object does not keep the activity alive; if the activity has been
     * collected, the unregister step is skipped.
     */
    private var weakRefAty: WeakReference<Activity>? = null
    private var callback: InternalCallback? = null
    /**
     * Built on first use and bound to the main looper; sendResult clears all of its pending
     * messages.
     */
    private val mHandler by lazy { Handler(Looper.getMainLooper()) }

    companion object {
        private const val ACTION_STAY_IN_TT = "com.aweme.opensdk.action.stay.in.dy"
    }

    override fun checkValid(
        activity: Activity,
        shareParam: ISharePlatformParam,
        callback: InternalCallback
    ): Boolean {
        // A missing config, a missing TikTok section and an empty key all lead to the same
        // failure.
        val clientKey = XDConfigManager.getInstance().getXdConfig()?.tikTokConfig?.clientKey
        if (clientKey.isNullOrEmpty()) {
            callback.onShareResult(ShareResult.Failed(-1, "TikTok client_key not found, check XDConfig.json file"))
            return false
        }
        // Stored only after the key check passes, so sendResult has an activity to unregister
        // through.
        this.callback = callback
        this.weakRefAty = WeakReference(activity)

        if (shareParam is TikTokShareParam) {
            // The share passes if any one of the three sources is non-empty, for example when only
            // the cached image path is set; a parameter of any other type skips this check.
            if (shareParam.imageUrl.isNullOrEmpty() &&
                ShareManager.instance.internalCacheImageDataFilePath.isNullOrEmpty() &&
                shareParam.videoUrl.isNullOrEmpty()
            ) {
                sendResult(
                    callback,
                    ShareResult.Failed(-1, "Tiktok share param is empty")
                )
                return false
            }
        }

        // Codes other than 0, -1 and -2 are ignored; in the failure text, missing map entries
        // print as null.
        SimpleLocalBroadcastManager.getBroadCastManager("com.xd.sharing.mix.share.broadcast")
            .registerReceiver { code, result ->
                when (code) {
                    0 -> {
                        sendResult(
                            callback,
                            ShareResult.Success()
                        )
                    }

                    -1 -> {
                        sendResult(callback, ShareResult.Cancel)
                    }

                    -2 -> {
                        sendResult(
                            callback,
                            ShareResult.Failed(
                                -4,
                                "TikTok share failed, code: ${result?.get("errorCode")}, msg: ${result?.get("errorMsg")}, extras: ${result?.get("extras")}"
                            )
                        )
                    }
                }
            }

        return true
    }

    override fun doShare(
        activity: Activity,
        shareParam: ISharePlatformParam,
        callback: InternalCallback
    ) {
        val ttShareParam = shareParam as TikTokShareParam
        // The empty fallback only matters if checkValid was skipped, since checkValid rejects an
        // empty key.
        val clientKey = XDConfigManager.getInstance().getXdConfig()?.tikTokConfig?.clientKey ?: ""
        val content = generateMediaContent(activity, ttShareParam)
        // Names TikTokShareActivity in this app's package as the activity that receives TikTok's
        // response.
        val shareRequest = ShareRequest(
            clientKey, content, Format.DEFAULT, activity.packageName,
            TikTokShareActivity::class.java.name
        )
        val shareApi = ShareApi(activity)
        // A false return is reported as TikTok missing or an invalid request, and no receiver is
        // registered.
        val ok = shareApi.share(shareRequest)
        if (!ok) {
            sendResult(
                callback,
                ShareResult.Failed(-4, "TikTok is not installed or share request is invalid.")
            )
        } else {
            // The flag turns on 200 ms later; if sendResult runs first, removeCallbacksAndMessages
            // drops this task and the flag stays false.
            mHandler.postDelayed({
                ShareManager.instance.shouldCancelShareOnResume = true
            }, 200L)
            // Only the stay-in action reports success; any other action reaching this receiver is
            // ignored.
            val stayInTT = object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    if (intent?.action == ACTION_STAY_IN_TT) {
                        XDLogger.i("TikTokShare stay in TT, share success")
                        sendResult(
                            callback,
                            ShareResult.Success()
                        )
                    }
                }
            }
            stayInTTBroadcastReceiver = stayInTT
            // From API 33 the export flag can be passed, and RECEIVER_EXPORTED lets broadcasts
            // from other apps reach this receiver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                activity.registerReceiver(
                    stayInTT,
                    IntentFilter(ACTION_STAY_IN_TT),
                    Context.RECEIVER_EXPORTED
                )
            } else {
                activity.registerReceiver(stayInTT, IntentFilter(ACTION_STAY_IN_TT))
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {

    }

    private fun generateMediaContent(activity: Activity, shareParam: TikTokShareParam): MediaContent {
        // Sources are tried in order: video URL, then image URL, then the cached image. If both a
        // video and an image are set, only the video is shared.
        return if (!shareParam.videoUrl.isNullOrEmpty()) {
            val mediaType = MediaType.VIDEO
            // The block receives the resolved URI and grants read access to both listed packages;
            // if no URI is resolved, the raw URL string is sent instead.
            val mediaUri = ShareInternalUtility.getMediaUri(activity, shareParam.videoUrl!!) {
                activity.grantUriPermission("com.zhiliaoapp.musically", it, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                activity.grantUriPermission("com.ss.android.ugc.trill", it, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            val mediaUriStr = mediaUri?.toString() ?: shareParam.videoUrl!!
            MediaContent(mediaType, arrayListOf(mediaUriStr))
        } else if (!shareParam.imageUrl.isNullOrEmpty()) {
            val mediaType = MediaType.IMAGE
            val mediaUri = ShareInternalUtility.getMediaUri(activity, shareParam.imageUrl!!) {
                activity.grantUriPermission("com.zhiliaoapp.musically", it, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                activity.grantUriPermission("com.ss.android.ugc.trill", it, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            val mediaUriStr = mediaUri?.toString() ?: shareParam.imageUrl!!
            MediaContent(mediaType, arrayListOf(mediaUriStr))
        } else {
            val mediaType = MediaType.IMAGE
            // Falls back to the internally cached image; an unresolvable path yields empty content
            val imagePath = if (!ShareManager.instance.internalCacheImageDataFilePath.isNullOrEmpty()) {
                ShareInternalUtility.getMediaUri(
                    activity,
                    ShareManager.instance.internalCacheImageDataFilePath
                ) {
                    activity.grantUriPermission("com.zhiliaoapp.musically", it, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    activity.grantUriPermission("com.ss.android.ugc.trill", it, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }?.toString()
            } else {
                null
            }
            // With no usable cached path, the content carries an empty media list.
            if (!imagePath.isNullOrEmpty()) {
                MediaContent(mediaType, arrayListOf(imagePath))
            } else {
                MediaContent(mediaType, arrayListOf())
            }
        }
    }

    private fun sendResult(callback: InternalCallback, result: ShareResult) {
        // Cancels the delayed flag-set so it cannot turn the flag on after a result has been
        // delivered.
        mHandler.removeCallbacksAndMessages(null)
        callback.onShareResult(result)
        // Reset after the callback so the next resume does not treat this share as still pending.
        ShareManager.instance.shouldCancelShareOnResume = false
        // Unregisters only when doShare registered a receiver and the activity is still reachable.
        if (stayInTTBroadcastReceiver != null && weakRefAty != null) {
            weakRefAty?.get()?.unregisterReceiver(stayInTTBroadcastReceiver)
        }
        // Cleared so that a later share starts with no leftover receiver, activity or callback.
        this.stayInTTBroadcastReceiver = null
        this.weakRefAty = null
        this.callback = null
    }

}
