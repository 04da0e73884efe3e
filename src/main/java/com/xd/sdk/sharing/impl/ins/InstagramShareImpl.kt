/*
 * Validates an Instagram share request, builds an ACTION_SEND intent aimed at the Instagram
 * package and wrapped in a chooser, launches it for a result, and turns the returned result code
 * into a ShareResult. checkValid must run first, because it is the only place that stores the
 * callback; doShare and onActivityResult report through that stored callback and ignore their own
 * callback parameter. Media is picked in a fixed order: video, then image, then ShareManager's
 * cached image file. sendResult clears the stored callback, so only the first result reaches the
 * caller.
 */
package com.xd.sdk.sharing.impl.ins

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.sharing.base.AbsShare
import com.xd.sdk.sharing.base.ISharePlatformParam
import com.xd.sdk.sharing.base.ShareResult
import com.xd.sdk.sharing.callback.InternalCallback
import com.xd.sdk.sharing.impl.ShareManager
import com.xd.sdk.sharing.util.ShareInternalUtility

internal class InstagramShareImpl: AbsShare() {
    companion object {
        /**
         * Passed to startActivityForResult; onActivityResult ignores any other request code.
         */
        private const val REQUEST_CODE = 1001
    }
    /**
     * Set by checkValid and cleared by sendResult after the first result, so later results are
     * dropped.
     */
    private var mInternalCallback: InternalCallback? = null
    override fun checkValid(activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback): Boolean {
        // Stored before the checks so that their failure results also reach the caller.
        mInternalCallback = callback
        if (shareParam is InstagramShareParam) {
            if (!ShareInternalUtility.isAppInstalled(activity, shareParam.platform)) {
                sendResult(ShareResult.Failed(-3, "Instagram is not installed"))
                return false
            } else if (shareParam.videoUrl.isNullOrEmpty() && shareParam.imageUrl.isNullOrEmpty() &&
                ShareManager.instance.internalCacheImageDataFilePath.isNullOrEmpty()) {
                // Reached only when video, image and cached image path are all null or empty.
                sendResult(ShareResult.Failed(-1, "Instagram share param is empty"))
                return false
            }
        }
        return true
    }

    override fun doShare(activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback) {
        // Relies on checkValid having been given the same parameter; another type throws
        // ClassCastException here.
        shareParam as InstagramShareParam
        // A failed Result becomes a -4 failure with the exception message; a built intent is
        // launched only if some activity can handle it.
        createShareIntent(activity, shareParam).onFailure { t: Throwable ->
            sendResult(ShareResult.Failed(-4, t.message ?: "Unknown error"))
        }.onSuccess { intent: Intent ->
            if (activity.packageManager.resolveActivity(intent, 0) != null) {
                // The outcome arrives later through onActivityResult with this request code.
                activity.startActivityForResult(intent, REQUEST_CODE)
            } else {
                sendResult(ShareResult.Failed(-3, "Cannot resolve Instagram Share Intent"))
            }
        }
    }

    private fun createShareIntent(activity: Activity, param: InstagramShareParam): Result<Intent> {
        return createShareToFeedIntent(activity, param)
    }

    private fun createShareToFeedIntent(activity: Activity, param: InstagramShareParam): Result<Intent> {
        var intent = Intent(Intent.ACTION_SEND)
        val path: String?
        var mimeType: String
        if (!param.videoUrl.isNullOrEmpty()) {
            path = param.videoUrl
            mimeType = "video/*"
        } else if (!param.imageUrl.isNullOrEmpty()) {
            path = param.imageUrl
            mimeType = "image/*"
        } else {
            path = ShareManager.instance.internalCacheImageDataFilePath
            mimeType = "image/*"
        }
        if (!path.isNullOrEmpty()) {
            return generateWrapShareUri(activity, path).map { uri ->
                intent.type = mimeType
                intent.putExtra(Intent.EXTRA_STREAM, uri)
                intent.setPackage("com.instagram.android")
                // The chooser intent, not the raw send intent, is returned, so doShare resolves
                // and launches the chooser.
                Intent.createChooser(intent, "Share to Instagram")
            }
        }
        return Result.failure(IllegalArgumentException("Share Instagram Failed, Invalid media path"))
    }

    private fun generateWrapShareUri(activity: Activity, path: String?): Result<Uri> {
        if (!path.isNullOrEmpty()) {
            // A null Uri from getMediaUri becomes a failure whose message includes the path.
            val uri = ShareInternalUtility.getMediaUri(activity, path)
            if (uri != null) {
                return Result.success(uri)
            }
        }
        return Result.failure(IllegalArgumentException("Invalid media path: $path"))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        XDLogger.i("Share Instagram onActivityResult requestCode: $requestCode, resultCode: $resultCode, data: $data")
        if (requestCode == REQUEST_CODE) {
            // -1 and 0 are Activity.RESULT_OK and RESULT_CANCELED; any other code is reported as
            // failure -4.
            if (resultCode == -1) {
                sendResult(ShareResult.Success())
            } else if (resultCode == 0) {
                sendResult(ShareResult.Cancel)
            } else {
                sendResult(ShareResult.Failed(-4, "Instagram share failed: resultCode $resultCode"))
            }
        }
    }

    private fun sendResult(result: ShareResult) {
        // Setting the callback to null makes every later call a no-op until checkValid runs again.
        mInternalCallback?.onShareResult(result)
        mInternalCallback = null
    }
}
