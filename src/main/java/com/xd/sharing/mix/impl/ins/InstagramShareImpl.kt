/*
 * Shares a video or image to Instagram by building an ACTION_SEND intent limited to the Instagram
 * package, wrapped in a chooser, and reports the outcome through a stored callback. checkValid
 * stores the callback and rejects the share when Instagram is not installed. doShare then builds
 * the intent, turns the media path into a Uri, and starts it for a result. onActivityResult maps
 * the returned code to success, cancel or failure. Because doShare reports through the callback
 * stored by checkValid, checkValid must run first.
 */
package com.xd.sharing.mix.impl.ins

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.xd.intl.common.utils.XDLogger
import com.xd.sdk.sharing.base.AbsShare
import com.xd.sdk.sharing.base.ISharePlatformParam
import com.xd.sdk.sharing.base.ShareResult
import com.xd.sdk.sharing.impl.ins.InstagramShareParam
import com.xd.sdk.sharing.callback.InternalCallback
import com.xd.sharing.mix.impl.ShareManager
import com.xd.sharing.mix.util.ShareInternalUtility

internal class InstagramShareImpl : AbsShare() {

    /**
     * Set in checkValid and cleared by sendResult, so only the first result of a share reaches the
     * caller and any later ones are dropped.
     */
    private var mInternalCallback: InternalCallback? = null

    /**
     * Create Instagram Share Intent
     */
    private fun createShareIntent(activity: Activity, shareParam: InstagramShareParam): Result<Intent> {
        return createShareToFeedIntent(activity, shareParam)
    }

    private fun createShareToFeedIntent(activity: Activity, shareParam: InstagramShareParam): Result<Intent> {
        val shareIntent = Intent(Intent.ACTION_SEND)

        var sharePath: String?
        @Suppress("LiftReturnOrAssignment")
        if (!shareParam.videoUrl.isNullOrEmpty()) {
            shareIntent.type = "video/*"
            sharePath = shareParam.videoUrl
        } else if (!shareParam.imageUrl.isNullOrEmpty()) {
            shareIntent.type = "image/*"
            sharePath = shareParam.imageUrl
        } else {
            shareIntent.type = "image/*"
            sharePath = ShareManager.instance.internalCacheImageDataFilePath
        }
        if (sharePath.isNullOrEmpty()) return Result.failure(IllegalArgumentException("Share Instagram Failed, Invalid media path"))

        // The return inside onFailure leaves createShareToFeedIntent itself, because it is a
        // non-local return from an inline lambda, so no intent is built when the Uri fails.
        generateWrapShareUri(activity, sharePath).onSuccess {
            shareIntent.putExtra(Intent.EXTRA_STREAM, it)
        }.onFailure {
            return Result.failure(it)
        }

        // Pins the inner intent to Instagram before it is wrapped, so the chooser only offers that
        // app.
        shareIntent.setPackage("com.instagram.android")

        // Startup App Intent
        return Result.success(Intent.createChooser(shareIntent, "Share to Instagram"))
    }

    private fun generateWrapShareUri(activity: Activity, sharePath: String?): Result<Uri> {
        if (sharePath.isNullOrEmpty()) return Result.failure(IllegalArgumentException("Invalid media path: $sharePath"))

        // Check media local path
        val mediaUri: Uri? = ShareInternalUtility.getMediaUri(activity, sharePath)

        // A null Uri from getMediaUri becomes a failure that carries the path.
        mediaUri ?: return Result.failure(IllegalArgumentException("Invalid media path: $sharePath"))
        return Result.success(mediaUri)
    }

    private fun sendResult(result: ShareResult) {
        mInternalCallback?.onShareResult(result)
        mInternalCallback = null
    }

    override fun checkValid(activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback): Boolean {
        mInternalCallback = callback
        if (shareParam is InstagramShareParam) {
            // The code -3 marks a missing app, both here and for an intent that cannot be resolved
            // in doShare.
            if (!ShareInternalUtility.isAppInstalled(activity, shareParam.getPlatform())) {
                sendResult(ShareResult.Failed(-3, "Instagram is not installed"))
                return false
            }
            if (shareParam.videoUrl.isNullOrEmpty() && shareParam.imageUrl.isNullOrEmpty() && ShareManager.instance.internalCacheImageDataFilePath.isNullOrEmpty()) {
                sendResult(ShareResult.Failed(-1, "Instagram share param is empty"))
                return false
            }
        }
        return true
    }

    override fun doShare(activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback) {
        // The cast assumes checkValid was handed an InstagramShareParam; any other type throws
        // ClassCastException.
        val result = createShareIntent(activity, shareParam as InstagramShareParam)
        result.exceptionOrNull()?.let {
            sendResult(ShareResult.Failed(-4, it.message ?: "Unknown error"))
        }
        result.onSuccess { shareIntent ->
            // Check share intent valid
            if (activity.packageManager.resolveActivity(shareIntent, 0) != null) {
                activity.startActivityForResult(shareIntent, REQUEST_CODE)
            } else {
                sendResult(ShareResult.Failed(-3, "Cannot resolve Instagram Share Intent"))
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        XDLogger.i("Share Instagram onActivityResult requestCode: $requestCode, resultCode: $resultCode, data: $data")
        // Results with any other request code are ignored, and the callback stays set.
        if (requestCode == REQUEST_CODE) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    sendResult(ShareResult.Success(false))
                }
                Activity.RESULT_CANCELED -> {
                    sendResult(ShareResult.Cancel)
                }
                else -> {
                    sendResult(ShareResult.Failed(-4, "Instagram share failed: resultCode $resultCode"))
                }
            }
        }
    }

    companion object {
        /**
         * This must match the code checked in onActivityResult to pick out this share's result.
         */
        private const val REQUEST_CODE = 1001
    }

}
