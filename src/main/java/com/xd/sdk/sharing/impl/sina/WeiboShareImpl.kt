/*
 * Shares text, an image, a video and a super-topic target to the Weibo client through the Weibo
 * SDK, and turns the SDK's answer into a ShareResult. The flow calls checkValid first: it reads
 * the app id, rejects an empty parameter set, creates and registers the IWBAPI instance, and keeps
 * the callback. doShare then builds a WeiboMultiMessage and hands it to that instance.
 * onActivityResult passes the returned Intent back to the SDK, whose callback ends in sendResult.
 * The weiboApi and callback fields are the state shared across these three steps, and sendResult
 * clears both after each reported result.
 */
package com.xd.sdk.sharing.impl.sina

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri

import com.sina.weibo.sdk.api.ImageObject
import com.sina.weibo.sdk.api.SuperGroupObject
import com.sina.weibo.sdk.api.TextObject
import com.sina.weibo.sdk.api.VideoSourceObject
import com.sina.weibo.sdk.api.WeiboMultiMessage
import com.sina.weibo.sdk.auth.AuthInfo
import com.sina.weibo.sdk.common.UiError
import com.sina.weibo.sdk.openapi.IWBAPI
import com.sina.weibo.sdk.openapi.WBAPIFactory
import com.sina.weibo.sdk.share.WbShareCallback
import com.xd.sdk.common.utils.BitmapUtil
import com.xd.intl.common.utils.XDConfigManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.FileUtils
import com.xd.sdk.sharing.base.AbsShare
import com.xd.sdk.sharing.base.ISharePlatformParam
import com.xd.sdk.sharing.base.ShareResult
import com.xd.sdk.sharing.callback.InternalCallback
import com.xd.sdk.sharing.impl.ShareManager
import com.xd.sdk.sharing.util.ShareInternalUtility

import java.io.File

/**
 * 新浪分享
 *
 */
class WeiboShareImpl : AbsShare() {

    /**
     * Created and registered in checkValid, then used by doShare and onActivityResult; it is null
     * before checkValid and after sendResult, and in that state those later calls do nothing.
     */
    private var weiboApi: IWBAPI? = null
    /**
     * Set only when checkValid passes every check, so failures reported inside checkValid go to
     * the callback argument rather than this field.
     */
    private var callback: InternalCallback? = null

    /**
     * Returns a path to an existing file, or null for an empty input, a missing file or any
     * exception while resolving; when FileUtils finds no matched path for the parsed Uri, the
     * original string is tested as a file path instead.
     */
    private fun getImageMatchedPath(activity: Activity, path: String?): String? {
        if (path.isNullOrEmpty()) {
            return null
        }
        var imagePath: String? = null
        try {
            val uri = Uri.parse(path)
            val matchedPath = FileUtils.getMatchedPath(activity, uri)
            imagePath = matchedPath ?: path
            val file = File(imagePath)
            if (!file.exists()) {
                return null
            }
        } catch (e: Exception) {
            XDLogger.w("Weibo Share getImagePath error : ${e.message}")
            imagePath = null
        }
        return imagePath
    }

    /**
     * Returns null when the path cannot be resolved; otherwise an ImageObject is always created
     * and given whatever BitmapUtil.compressBitmap returns, null included.
     */
    private fun getImageObject(activity: Activity, path: String?): ImageObject? {
        if (path.isNullOrEmpty()) {
            return null
        }
        var imageObject: ImageObject? = null
        val imageMatchedPath = getImageMatchedPath(activity, path)
        if (imageMatchedPath != null) {
            var bitmap: Bitmap? = BitmapUtil.compressBitmap(imageMatchedPath, 500)
            imageObject = ImageObject()
            imageObject.setImageData(bitmap)
            if (bitmap != null) {
                // the image data has been copied, release the bitmap unless it is already recycled
                if (bitmap.isRecycled) {
                    bitmap = null
                }
                bitmap?.recycle()
            }
        }
        return imageObject
    }

    /**
     * Reports one result and then drops the SDK instance and the stored callback, so a later
     * onActivityResult finds weiboApi null and reports nothing more.
     */
    private fun sendResult(callback: InternalCallback?, result: ShareResult) {
        callback?.onShareResult(result)
        weiboApi = null
        this.callback = null
    }

    /**
     * Checks run in order: app id, then parameters, then whether the client is installed. The
     * first failure reports a Failed result (-1 for config or empty parameters, -3 for a missing
     * client) and returns false. A parameter that is not a WeiboShareParam skips the content
     * check.
     */
    override fun checkValid(
        activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback,
    ): Boolean {
        //检查 AppId
        val xdConfig = XDConfigManager.getInstance().xdConfig
        val appId = xdConfig?.weiBoConfig?.appId
        if (appId.isNullOrEmpty()) {
            val result = ShareResult.Failed(-1, "Weibo app_id not found, check XDConfig.json file")
            sendResult(callback, result)
            return false
        }
        //检查分享参数
        (shareParam as? WeiboShareParam)?.let {
            // Passes as long as any one of image URL, cached image file path, video URL or text is
            // present; text alone, for example, is enough.
            if (it.imageUrl.isNullOrEmpty()
                && ShareManager.instance.internalCacheImageDataFilePath.isNullOrEmpty()
                && it.videoUrl.isNullOrEmpty()
                && it.contentText.isNullOrEmpty()
            ) {
                val result = ShareResult.Failed(-1, "Weibo share param is empty")
                sendResult(callback, result)
                return false
            }
        }
        //检查微博客户端
        weiboApi = WBAPIFactory.createWBAPI(activity)
        weiboApi?.registerApp(activity, AuthInfo(activity, appId, "", ""))
        // A null here, which happens only when weiboApi is null, does not count as not installed,
        // so the check passes.
        val isInstalled = weiboApi?.isWBAppInstalled
        if (isInstalled == false) {
            val result = ShareResult.Failed(-3, "Weibo is not installed")
            sendResult(callback, result)
            return false
        }
        this.callback = callback
        return true
    }

    /**
     * Expects checkValid to have returned true first, because it relies on the weiboApi created
     * there; shareParam must be a WeiboShareParam or the cast throws ClassCastException.
     */
    override fun doShare(
        activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback,
    ) {
        val param = shareParam as WeiboShareParam
        val weiboMultiMessage = WeiboMultiMessage()
        //文本
        param.contentText?.let {
            val textObj = TextObject()
            textObj.text = it
            weiboMultiMessage.textObject = textObj
        }
        //图片
        if (param.imageUrl.isNullOrEmpty()) {
            // With no imageUrl, falls back to the image file cached by ShareManager; a non-empty
            // imageUrl always takes precedence over the cached file.
            if (ShareManager.instance.internalCacheImageDataFilePath?.isEmpty() == false) {
                val imageObject = getImageObject(
                    activity, ShareManager.instance.internalCacheImageDataFilePath
                )
                imageObject?.let { weiboMultiMessage.imageObject = it }
            }
        } else {
            val imageObject = getImageObject(activity, param.imageUrl)
            imageObject?.let { weiboMultiMessage.imageObject = it }
        }
        //视频
        ShareInternalUtility.getMediaUri(activity, param.videoUrl)?.let {
            // Reached only when ShareInternalUtility returns a non-null Uri for the video URL.
            val videoSourceObject = VideoSourceObject()
            videoSourceObject.videoPath = it
            weiboMultiMessage.videoSourceObject = videoSourceObject
        }
        //分组超话
        param.superGroupName.let {
            // The super-topic block is added only for a non-empty name; section and extras are
            // copied even when null.
            if (!it.isNullOrEmpty()) {
                // 确认发表对象
                val objectToPublish = SuperGroupObject()
                // 设置超话名称
                objectToPublish.sgName = it
                objectToPublish.secName = param.superGroupSection
                objectToPublish.sgExtParam = param.superGroupExtras
                weiboMultiMessage.superGroupObject = objectToPublish
            }
        }
        // The outcome comes back later through onActivityResult, not from this call.
        weiboApi?.shareMessage(activity, weiboMultiMessage, true)
    }

    /**
     * Hands the returned Intent to the SDK. Each callback below maps to a ShareResult (Cancel,
     * Success, or Failed with code -4 carrying the SDK's error code, message and detail) and
     * clears state through sendResult.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        weiboApi?.doResultIntent(data, object : WbShareCallback {
            override fun onCancel() {
                sendResult(callback, ShareResult.Cancel)
            }

            override fun onComplete() {
                sendResult(callback, ShareResult.Success())
            }

            override fun onError(e: UiError?) {
                val msg = "Weibo share failed, errorCode: ${e?.errorCode}, errorMsg: ${e?.errorMessage}, detail: ${e?.errorDetail}"
                XDLogger.e(msg)
                val result = ShareResult.Failed(-4, msg)
                sendResult(callback, result)
            }
        })
    }
}
