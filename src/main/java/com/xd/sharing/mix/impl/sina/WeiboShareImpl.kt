/*
 * Shares text, an image and a video to Weibo through the Weibo SDK and reports the outcome to an
 * InternalCallback as a ShareResult. The caller is expected to run checkValid first: it checks the
 * configured app id and the share content, creates and registers the IWBAPI, and stores the
 * callback. doShare then builds a WeiboMultiMessage and hands it to that API, and onActivityResult
 * passes the returned intent back to the SDK to learn the outcome. sendResult clears both the API
 * and the callback after each result, so every share needs a fresh checkValid.
 */
package com.xd.sharing.mix.impl.sina

import android.app.Activity
import android.content.Intent
import android.net.Uri

import com.sina.weibo.sdk.api.ImageObject
import com.sina.weibo.sdk.api.TextObject
import com.sina.weibo.sdk.api.VideoSourceObject
import com.sina.weibo.sdk.api.WeiboMultiMessage
import com.sina.weibo.sdk.auth.AuthInfo
import com.sina.weibo.sdk.common.UiError
import com.sina.weibo.sdk.openapi.IWBAPI
import com.sina.weibo.sdk.openapi.WBAPIFactory
import com.sina.weibo.sdk.share.WbShareCallback
import com.xd.sdk.common.utils.BitmapUtil
import com.xd.sdk.core.utils.FileUtils
import com.xd.intl.common.utils.TDSLogger
import com.xd.intl.common.utils.XDConfigManager
import com.xd.sdk.sharing.base.AbsShare
import com.xd.sdk.sharing.base.ISharePlatformParam
import com.xd.sdk.sharing.base.ShareResult
import com.xd.sdk.sharing.callback.InternalCallback
import com.xd.sharing.mix.impl.ShareManager
import com.xd.sharing.mix.util.ShareInternalUtility

import java.io.File

class WeiboShareImpl : AbsShare() {

    private var weiboApi: IWBAPI? = null
    private var callback: InternalCallback? = null

    /**
     * Resolves the URL to a local path with FileUtils.getMatchedPath, keeping the raw string when
     * no match is found. The path is returned only if a file exists there; any exception is logged
     * and yields null.
     */
    private fun getImageMatchedPath(activity: Activity, imageUrl: String?): String? {
        if (imageUrl.isNullOrEmpty()) {
            return null
        }

        try {
            var finalPath = imageUrl

            val path = FileUtils.getMatchedPath(activity, Uri.parse(imageUrl))
            if (path != null) {
                finalPath = path
            }

            val file = File(finalPath)
            if (file.exists()) {
                return finalPath
            }
        } catch (e: Exception) {
            TDSLogger.w("Weibo Share getImagePath error : ${e.message}")
        }

        return null
    }

    private fun getImageObject(activity: Activity, imageUrl: String?): ImageObject? {
        var imageObject: ImageObject? = null

        if (!imageUrl.isNullOrEmpty()) {
            val matchedPath = getImageMatchedPath(activity, imageUrl)
            if (matchedPath != null) {
                // The bitmap is recycled right after setImageData, so this relies on setImageData
                // having taken what it needs from it.
                val bitmap = BitmapUtil.compressBitmap(matchedPath, 500)
                imageObject = ImageObject().apply {
                    setImageData(
                        bitmap
                    )
                }
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle()
                }
            }
        }

        return imageObject
    }

    /**
     * Clearing weiboApi here makes any later onActivityResult a no-op until checkValid runs again.
     */
    private fun sendResult(callback: InternalCallback?, result: ShareResult) {
        callback?.onShareResult(result)
        weiboApi = null
        this.callback = null
    }

    /**
     * Checks run in this order: app id, share content, then SDK setup and whether the app is
     * installed. Any failure is reported through sendResult before false is returned.
     */
    override fun checkValid(activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback): Boolean {
        var result: ShareResult? = null
        val appId = XDConfigManager.getInstance().xdConfig?.weiBoConfig?.appId
        if (appId.isNullOrEmpty()) {
            result = ShareResult.Failed(-1, "Weibo app_id not found, check XDConfig.json file")
        } else {
            if (shareParam is WeiboShareParam) {
                val imageUrl = shareParam.imageUrl
                // Content is rejected only when the image URL, the cached image path, the video
                // URL and the text are all empty; for example, text "hi" alone passes.
                if (imageUrl.isNullOrEmpty()) {
                    if (ShareManager.instance.internalCacheImageDataFilePath.isNullOrEmpty()) {

                        val videoUrl = shareParam.videoUrl
                        if (videoUrl.isNullOrEmpty()) {

                            val contentText = shareParam.contentText
                            if (contentText.isNullOrEmpty()) {
                                result = ShareResult.Failed(-1, "Weibo share param is empty")
                                // Returns early here, so no API is created for an empty share.
                                sendResult(callback, result)
                                return false
                            }
                        }
                    }
                }
            }

            // Registers with the app id from the XD config; the API is kept for doShare and
            // onActivityResult.
            weiboApi = WBAPIFactory.createWBAPI(activity).apply {
                registerApp(
                    activity,
                    AuthInfo(activity, appId, "", "")
                )
            }


            // Code -3 is used when the Weibo app is missing; a missing app id gives -1.
            if (weiboApi != null && weiboApi!!.isWBAppInstalled == false) {
                result = ShareResult.Failed(-3, "Weibo is not installed")
            }
        }

        if (result != null) {
            sendResult(callback, result)
            return false
        }

        // The callback is stored only when validation succeeds, because onActivityResult needs it.
        this.callback = callback
        return true
    }

    override fun doShare(activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback) {
        shareParam as WeiboShareParam
        val multiMessage = WeiboMultiMessage()

        shareParam.contentText?.let { text ->
            multiMessage.textObject = TextObject().apply {
                this.text = text
            }
        }

        // An explicit image URL wins over the cached image. If that URL cannot be resolved, the
        // message has no image and the cache is not tried.
        val imageUrl = shareParam.imageUrl
        if (!imageUrl.isNullOrEmpty()) {
            getImageObject(activity, shareParam.imageUrl)?.let { imageObject ->
                multiMessage.imageObject = imageObject
            }
        } else {
            val internalCache = ShareManager.instance.internalCacheImageDataFilePath
            if (!internalCache.isNullOrEmpty()) {
                getImageObject(activity, ShareManager.instance.internalCacheImageDataFilePath)?.let { imageObject ->
                    multiMessage.imageObject = imageObject
                }
            }
        }

        // A video is attached only when getMediaUri returns a URI for videoUrl.
        ShareInternalUtility.getMediaUri(activity, shareParam.videoUrl)?.let { uri ->
            multiMessage.videoSourceObject = VideoSourceObject().apply {
                videoPath = uri
            }
        }

        // Nothing is sent if checkValid has not set weiboApi; the outcome arrives later through
        // onActivityResult.
        weiboApi?.shareMessage(activity, multiMessage, true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Each SDK outcome ends in sendResult, and errors are logged and reported as code -4 with
        // the SDK's details.
        weiboApi?.doResultIntent(data, object : WbShareCallback {
            override fun onComplete() {
                // 分享成功
                sendResult(callback, ShareResult.Success())
            }

            override fun onCancel() {
                // 分享取消
                sendResult(callback, ShareResult.Cancel)
            }

            override fun onError(error: UiError?) {
                // 分享失败
                val msg = "Weibo share failed, errorCode: ${error?.errorCode}, errorMsg: ${error?.errorMessage}, detail: ${error?.errorDetail}"
                TDSLogger.e(msg)
                sendResult(callback, ShareResult.Failed(-4, msg))
            }
        })
    }
}
