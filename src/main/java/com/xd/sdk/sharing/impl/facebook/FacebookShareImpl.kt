/*
 * Shares content through the Facebook share dialog as one platform implementation of AbsShare.
 * checkValid must run first: it rejects a config without app id or client token, or a parameter
 * with no image, cached image, video or link. It then initializes the Facebook SDK if needed and
 * stores a new CallbackManager and the caller's callback. doShare picks the content by priority
 * (explicit image, cached image file, video alone, link) and shows one reused ShareDialog. Results
 * come from the dialog's FacebookCallback or from onActivityResult, and every result goes through
 * sendResult, which clears the stored callback, manager and dialog.
 */
package com.xd.sdk.sharing.impl.facebook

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
import com.xd.intl.common.utils.XDConfigManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.sharing.base.AbsShare
import com.xd.sdk.sharing.base.ISharePlatformParam
import com.xd.sdk.sharing.base.ShareResult
import com.xd.sdk.sharing.callback.InternalCallback
import com.xd.sdk.sharing.impl.ShareManager
import com.xd.sdk.sharing.util.ShareInternalUtility

class FacebookShareImpl : AbsShare() {

    /**
     * Created in checkValid and cleared by sendResult; showShareDialog registers the dialog
     * callback on it, so a null here means the dialog reports nothing.
     */
    private var callbackManager: CallbackManager? = null
    /**
     * Kept only so onActivityResult can report a cancel; cleared after any result.
     */
    private var mInternalCallback: InternalCallback? = null
    /**
     * Reused by later showShareDialog calls until sendResult clears it, so the FacebookCallback is
     * registered once per dialog.
     */
    private var shareDialog: ShareDialog? = null

    override fun checkValid(activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback): Boolean {
        val appId = XDConfigManager.getInstance().xdConfig?.facebookConfig?.appId
        val clientToken = XDConfigManager.getInstance().xdConfig?.facebookConfig?.clientToken
        // isNullOrEmpty covers both a missing facebookConfig and blank values.
        if (appId.isNullOrEmpty() || clientToken.isNullOrEmpty()) {
            sendResult(callback, ShareResult.Failed(-1, "Facebook app_id or clientToken not found, check XDConfig.json file"))
            return false
        }

        if (shareParam is FacebookShareParam) {
            // Passes if any one source is set, e.g. only linkUrl non-empty; the image path cached
            // by ShareManager counts as an image source.
            if (shareParam.imageUrl.isNullOrEmpty() && ShareManager.instance.internalCacheImageDataFilePath.isNullOrEmpty() &&
                shareParam.videoUrl.isNullOrEmpty() && shareParam.linkUrl.isNullOrEmpty()) {
                sendResult(callback, ShareResult.Failed(-1, "Facebook share param is empty"))
                return false
            }
        }

        // SDK setup runs only while the SDK reports it is not initialized; later shares skip
        // straight to creating the CallbackManager.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.setApplicationId(appId)
            FacebookSdk.setClientToken(clientToken)
            FacebookSdk.sdkInitialize(activity.applicationContext)
            FacebookSdk.setAutoLogAppEventsEnabled(true)
            FacebookSdk.setAdvertiserIDCollectionEnabled(true)
            FacebookSdk.fullyInitialize()
        }
        // A new manager on every successful check; the dialog built in showShareDialog registers
        // against this instance.
        callbackManager = CallbackManager.Factory.create()
        mInternalCallback = callback
        return true
    }

    override fun doShare(activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback) {
        shareParam as FacebookShareParam
        // Converted up front so either image branch can pair it with the photo; null when videoUrl
        // is empty or no URI resolves.
        val shareVideo: ShareVideo? = convert2ShareVideo(activity, shareParam.videoUrl)
        // First choice is the explicit image; if it cannot be converted the share fails rather
        // than falling back to the cached image, video or link.
        if (shareParam.imageUrl.isNullOrEmpty() != true) {
            val sharePhoto = convert2SharePhoto(activity, shareParam.imageUrl)
            if (sharePhoto == null) {
                sendResult(callback, ShareResult.Failed(-1, "ShareType: Facebook, image can not be converted to Facebook share photo, please check"))
                return
            }
            // Photo plus video becomes a mixed media post; otherwise a single-photo post.
            val shareContent: ShareContent<*, *> = if (shareVideo != null)
                ShareMediaContent.Builder().addMedium(sharePhoto).addMedium(shareVideo).build()
            else
                SharePhotoContent.Builder().addPhoto(sharePhoto).build()
            showShareDialog(activity, shareContent, callback)
            return
        }

        // Second choice, used only when imageUrl is empty: the image file path cached by
        // ShareManager.
        if (ShareManager.instance.internalCacheImageDataFilePath.isNullOrEmpty() != true) {
            val sharePhoto = convert2SharePhoto(activity, ShareManager.instance.internalCacheImageDataFilePath)
            if (sharePhoto == null) {
                sendResult(callback, ShareResult.Failed(-1, "ShareType: Facebook, image can not be converted to Facebook share photo, please check"))
                return
            }
            val shareContent: ShareContent<*, *> = if (shareVideo != null)
                ShareMediaContent.Builder().addMedium(sharePhoto).addMedium(shareVideo).build()
            else
                SharePhotoContent.Builder().addPhoto(sharePhoto).build()
            showShareDialog(activity, shareContent, callback)
            return
        }

        // Third choice, reached only when neither image source is set.
        if (shareVideo != null) {
            val shareContent: ShareContent<ShareVideoContent, *> = ShareVideoContent.Builder().setVideo(shareVideo).build()
            showShareDialog(activity, shareContent, callback)
            return
        }

        // Last choice: a link post, with linkSummary sent as the quote.
        if (shareParam.linkUrl.isNullOrEmpty() != true) {
            val shareContent: ShareContent<ShareLinkContent, *> = ShareLinkContent.Builder().setContentUrl(Uri.parse(shareParam.linkUrl)).setQuote(shareParam.linkSummary).build()
            showShareDialog(activity, shareContent, callback)
            return
        }

        // Reached when every source is empty or the video failed to convert, e.g. only videoUrl
        // set but getMediaUri returns null.
        sendResult(callback, ShareResult.Failed(-1, "ShareType: Facebook, share params can not be converted to Facebook share content, please check"))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Hands the result to the SDK so the FacebookCallback registered in showShareDialog can
        // fire.
        callbackManager?.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_CANCELED) {
            mInternalCallback?.let { sendResult(it, ShareResult.Cancel) }
        }
    }

    private fun convert2ShareVideo(activity: Activity, videoUrl: String?): ShareVideo? {
        if (videoUrl.isNullOrEmpty()) {
            return null
        }
        // The lambda receives the resolved URI and grants read permission on it to the named
        // package.
        val uri = ShareInternalUtility.getMediaUri(activity, videoUrl) { callUri ->
            activity.grantUriPermission("com.facebook.katana", callUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        if (uri != null) {
            return ShareVideo.Builder().setLocalUrl(uri).build()
        }
        return null
    }

    private fun convert2SharePhoto(activity: Activity, imageUrl: String?): SharePhoto? {
        if (imageUrl.isNullOrEmpty()) {
            return null
        }
        val uri = ShareInternalUtility.getMediaUri(activity, imageUrl) { callUri ->
            activity.grantUriPermission("com.facebook.katana", callUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        // A resolved URI is preferred; otherwise imageUrl is treated as a file path and decoded
        // into a bitmap.
        if (uri != null) {
            return SharePhoto.Builder().setImageUrl(uri).build()
        }
        return try {
            val bitmap = BitmapFactory.decodeFile(imageUrl)
            if (bitmap != null) {
                SharePhoto.Builder().setBitmap(bitmap).build()
            } else null
        } catch (t: Throwable) {
            // Any decode Throwable becomes null, which doShare turns into a Failed result.
            null
        }
    }

    /**
     * Clearing state here means the next share must pass checkValid again to get a
     * CallbackManager.
     */
    private fun sendResult(callback: InternalCallback, result: ShareResult) {
        callback.onShareResult(result)
        mInternalCallback = null
        callbackManager = null
        shareDialog = null
    }

    private fun showShareDialog(activity: Activity, content: ShareContent<*, *>, callback: InternalCallback) {
        if (shareDialog == null) {
            val dialog = ShareDialog(activity)
            // If callbackManager is null the dialog is still shown, but with no callback
            // registered.
            callbackManager?.let { callbackManager ->
                dialog.registerCallback(callbackManager, object : FacebookCallback<Sharer.Result> {
                    override fun onCancel() {
                        XDLogger.i("Share Facebook cancel")
                        sendResult(callback, ShareResult.Cancel)
                    }

                    override fun onError(error: FacebookException) {
                        XDLogger.e("Share Facebook failed, $error")
                        // Code -4 separates SDK share errors from the -1 failures raised by
                        // validation and conversion.
                        sendResult(callback, ShareResult.Failed(-4, "Share Facebook failed, $error"))
                    }

                    override fun onSuccess(result: Sharer.Result) {
                        XDLogger.i("Share Facebook success")
                        sendResult(callback, ShareResult.Success())
                    }
                })
            }
            shareDialog = dialog
        }
        // AUTOMATIC leaves the choice of share mode to the Facebook SDK.
        shareDialog?.show(content, ShareDialog.Mode.AUTOMATIC)
    }
}
