/*
 * Shares an image, a video, a link, or an image with a video to Facebook through the SDK's
 * ShareDialog, and reports the outcome to an InternalCallback. checkValid must run first. It
 * checks for an app id and client token, checks that there is content to share, initializes the
 * SDK if needed, creates a fresh CallbackManager and stores the callback. doShare then turns the
 * parameters into one ShareContent and shows the dialog. The host must forward activity results to
 * onActivityResult so the CallbackManager can dispatch them. Every outcome passes through
 * sendResult, which clears the per-share state.
 */
package com.xd.sharing.mix.impl.facebook

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.share.Sharer
import com.facebook.share.model.ShareContent
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.model.ShareMediaContent
import com.facebook.share.model.SharePhoto
import com.facebook.share.model.SharePhotoContent
import com.facebook.share.model.ShareVideo
import com.facebook.share.model.ShareVideoContent
import com.facebook.share.widget.ShareDialog
import com.xd.sdk.core.utils.FileUtils
import com.xd.intl.common.utils.TDSLogger
import com.xd.intl.common.utils.XDConfigManager
import com.xd.sdk.sharing.base.AbsShare
import com.xd.sdk.sharing.base.ISharePlatformParam
import com.xd.sdk.sharing.base.ShareResult
import com.xd.sdk.sharing.base.ShareResult.Cancel
import com.xd.sdk.sharing.base.ShareResult.Failed
import com.xd.sdk.sharing.base.ShareResult.Success
import com.xd.sdk.sharing.callback.InternalCallback
import com.xd.sharing.mix.impl.ShareManager
import com.xd.sharing.mix.util.ShareInternalUtility

class FacebookShareImpl : AbsShare() {

    /**
     * Set by checkValid and cleared by sendResult; onActivityResult reads it to report a cancel
     * that the dialog callback did not already report.
     */
    private var mInternalCallback: InternalCallback? = null

    /**
     * Recreated for each share in checkValid. showShareDialog registers the dialog callback only
     * while this is non-null, so checkValid must run before doShare.
     */
    private var callbackManager: CallbackManager? = null
    private var shareDialog: ShareDialog? = null

    override fun checkValid(
        activity: Activity,
        shareParam: ISharePlatformParam,
        callback: InternalCallback
    ): Boolean {
        val appId: String? = XDConfigManager.getInstance().xdConfig?.facebookConfig?.appId
        val clientToken: String? = XDConfigManager.getInstance().xdConfig?.facebookConfig?.clientToken

        // The explicit null check on appId smart-casts it to non-null for setApplicationId below;
        // the isNullOrEmpty contract does the same for clientToken.
        if (appId == null || appId.isEmpty() || clientToken.isNullOrEmpty()) {
            sendResult(callback, Failed(-1, "Facebook app_id or clientToken not found, check XDConfig.json file"))
            return false
        }

        // The check passes if any one of these is non-empty: the image URL, the cached image file
        // path, the video URL or the link URL.
        if (shareParam is FacebookShareParam) {
            if (!shareParam.imageUrl.isNullOrEmpty()
                || !ShareManager.instance.internalCacheImageDataFilePath.isNullOrEmpty()
                || !shareParam.videoUrl.isNullOrEmpty()
                || !shareParam.linkUrl.isNullOrEmpty()) {
                // nothing
            } else {
                sendResult(callback, Failed(-1, "Facebook share param is empty"))
                return false
            }
        }

        // If the SDK is already initialized, its existing setup is kept and the configured id and
        // token are not applied again.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.setApplicationId(appId)
            FacebookSdk.setClientToken(clientToken)
            FacebookSdk.sdkInitialize(activity.applicationContext)
        }
        // A new manager per share keeps results of an earlier share from reaching this share's
        // callback.
        callbackManager = CallbackManager.Factory.create()
        mInternalCallback = callback
        return true
    }

    override fun doShare(
        activity: Activity,
        shareParam: ISharePlatformParam,
        callback: InternalCallback
    ) {
        // The content is chosen by priority: imageUrl first, then the cached image path, then the
        // video alone, then the link. For example, with imageUrl and videoUrl both set, the result
        // is a ShareMediaContent holding the photo and then the video. With only linkUrl set, it
        // is a ShareLinkContent.
        shareParam as FacebookShareParam
        // The video is converted up front because it can go with either image source. A null
        // result just means there is no video.
        val shareVideo = convert2ShareVideo(activity, shareParam.videoUrl)
        if (!shareParam.imageUrl.isNullOrEmpty()) {
            val sharePhoto = convert2SharePhoto(activity, shareParam.imageUrl)
            // If an image source is present but cannot be converted, the share fails here; it does
            // not fall back to the video or the link.
            if (sharePhoto == null) {
                sendResult(callback, Failed(-1, "ShareType: Facebook, image can not be converted to Facebook share photo, please check"))
                return
            }
            if (shareVideo != null) {
                val shareMediaContent = ShareMediaContent.Builder()
                    .addMedium(sharePhoto)
                    .addMedium(shareVideo)
                    .build()
                showShareDialog(activity, shareMediaContent, callback)
                return
            }
            val shareContent = SharePhotoContent.Builder()
                .addPhoto(sharePhoto)
                .build()
            showShareDialog(activity, shareContent, callback)
            return
        } else if (!ShareManager.instance.internalCacheImageDataFilePath.isNullOrEmpty()) {
            val sharePhoto = convert2SharePhoto(
                activity,
                ShareManager.instance.internalCacheImageDataFilePath
            )
            if (sharePhoto == null) {
                sendResult(callback, Failed(-1, "ShareType: Facebook, image can not be converted to Facebook share photo, please check"))
                return
            }
            if (shareVideo != null) {
                val shareMediaContent = ShareMediaContent.Builder()
                    .addMedium(sharePhoto)
                    .addMedium(shareVideo)
                    .build()
                showShareDialog(activity, shareMediaContent, callback)
                return
            }

            val shareContent = SharePhotoContent.Builder()
                .addPhoto(sharePhoto)
                .build()
            showShareDialog(activity, shareContent, callback)
            return
        }
        if (shareVideo != null) {
            val shareContent = ShareVideoContent.Builder().setVideo(shareVideo).build()
            showShareDialog(activity, shareContent, callback)
            return
        }
        // The link summary is passed as the post's quote.
        if (!shareParam.linkUrl.isNullOrEmpty()) {
            val shareContent = ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(shareParam.linkUrl!!))
                .setQuote(shareParam.linkSummary)
                .build()
            showShareDialog(activity, shareContent, callback)
            return
        }
        val failed =
            "ShareType: Facebook, share params can not be converted to Facebook share content, please check"
        sendResult(callback, Failed(-1, failed))
    }

    /**
     * Every result is forwarded so the CallbackManager can call the registered FacebookCallback.
     * If that callback already reported and cleared mInternalCallback, a RESULT_CANCELED sends
     * nothing more; otherwise Cancel is reported here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        callbackManager?.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_CANCELED) {
            mInternalCallback?.let {
                sendResult(it, Cancel)
            }
        }
    }

    /**
     * Clearing the callback, manager and dialog makes later results for this share report nothing
     * and makes the next share build fresh objects.
     */
    private fun sendResult(callback: InternalCallback, result: ShareResult) {
        callback.onShareResult(result)
        this.mInternalCallback = null
        this.callbackManager = null
        this.shareDialog = null
    }

    private fun convert2SharePhoto(activity: Activity, imageUrl: String?): SharePhoto? {
        if (imageUrl.isNullOrEmpty()) {
            return null
        }
        val imageUri = Uri.parse(imageUrl)
        if (FileUtils.isContentScheme(imageUri) || FileUtils.isFileScheme(imageUri)) {
            val photoContent = SharePhoto.Builder()
                .setImageUrl(imageUri).build()
            return photoContent
        }
        try {
            val contentUri = FileUtils.getImageContentUriByFilePath(activity, imageUri.path)
            contentUri?.let {
                val photoContent = SharePhoto.Builder()
                    .setImageUrl(contentUri).build()
                return photoContent
            }

            val bitmap = BitmapFactory.decodeFile(imageUri.path)
            bitmap?.let {
                return SharePhoto.Builder()
                    .setBitmap(bitmap)
                    .build()
            }
        } catch (e: Throwable) {
            TDSLogger.w("convert2SharePhotoContent failed, $e")
        }
        return null
    }

    /**
     * The video is resolved like the image, except that the last fallback is
     * ShareInternalUtility.getMediaUri on the raw string instead of bitmap decoding. It returns
     * null on empty input, no match, or a logged exception.
     */
    private fun convert2ShareVideo(activity: Activity, videoUrl: String?): ShareVideo? {
        if (videoUrl.isNullOrEmpty()) {
            return null
        }
        val videoUri = Uri.parse(videoUrl)
        if (FileUtils.isContentScheme(videoUri) || FileUtils.isFileScheme(videoUri)) {
            return ShareVideo.Builder().setLocalUrl(videoUri).build()
        }
        try {
            val contentUri = FileUtils.getImageContentUriByFilePath(activity, videoUri.path)
            contentUri?.let {
                return ShareVideo.Builder()
                    .setLocalUrl(it)
                    .build()
            }

            val uri = ShareInternalUtility.getMediaUri(activity, videoUrl)
            uri?.let {
                return ShareVideo.Builder()
                    .setLocalUrl(it)
                    .build()
            }
        } catch (e: Throwable) {
            TDSLogger.w("convert2SharePhotoContent failed, $e")
        }
        return null
    }

    private fun showShareDialog(
        activity: Activity,
        content: ShareContent<*, *>,
        callback: InternalCallback
    ) {
        // The dialog and its callback are created once per share. sendResult nulls shareDialog, so
        // the next share binds a new dialog to its own activity and callback.
        if (shareDialog == null) {
            shareDialog = ShareDialog(activity)
            callbackManager?.let {
                shareDialog?.registerCallback(it, object : FacebookCallback<Sharer.Result> {
                    override fun onSuccess(result: Sharer.Result) {
                        TDSLogger.i("Share Facebook success")
                        sendResult(callback, Success())
                    }

                    override fun onCancel() {
                        TDSLogger.i("Share Facebook cancel")
                        sendResult(callback, Cancel)
                    }

                    override fun onError(error: FacebookException) {
                        TDSLogger.e("Share Facebook failed, $error")
                        sendResult(callback, Failed(-4, "Share Facebook failed, $error"))
                    }

                })
            }
        }
        // AUTOMATIC lets the SDK choose how the share dialog is presented.
        shareDialog?.show(content, ShareDialog.Mode.AUTOMATIC)
    }

}
