/*
 * Shares one video or picture to the Kuaishou apps through the Kwai open SDK and reports the
 * outcome to an InternalCallback. checkValid must run before doShare, because it checks the app
 * id, the installed app and the params, and creates the KwaiOpenAPI with a response listener.
 * doShare builds a request from the params and sends it; the final result arrives later through
 * that listener. Every outcome goes through sendResult, which calls the callback, detaches the
 * listener, drops the API and resets ShareManager's shouldCancelShareOnResume flag.
 */
package com.xd.sharing.mix.impl.kwai

import android.app.Activity
import android.content.Intent
import com.kwai.opensdk.sdk.model.base.BaseReq
import com.kwai.opensdk.sdk.model.base.OpenSdkConfig
import com.kwai.opensdk.sdk.model.postshare.PostShareMediaInfo
import com.kwai.opensdk.sdk.model.postshare.SinglePictureEdit
import com.kwai.opensdk.sdk.model.postshare.SingleVideoEdit
import com.kwai.opensdk.sdk.openapi.KwaiOpenAPI
import com.kwai.opensdk.sdk.utils.KwaiPlatformUtil
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.utils.XDLogger
import com.xd.sdk.sharing.base.AbsShare
import com.xd.sdk.sharing.base.ISharePlatformParam
import com.xd.sdk.sharing.base.SharePlatformType
import com.xd.sdk.sharing.base.ShareResult
import com.xd.sdk.sharing.impl.kwai.KuaiShouShareParam
import com.xd.sdk.sharing.callback.InternalCallback
import com.xd.sharing.mix.impl.ShareManager
import com.xd.sharing.mix.util.ShareInternalUtility

internal class KuaiShouShareImpl: AbsShare() {

    /**
     * Created in checkValid and set back to null by sendResult, so each share needs a fresh
     * checkValid call before doShare.
     */
    private var kwaiOpenAPI: KwaiOpenAPI? = null

    private fun generateShareReq(activity: Activity, param: KuaiShouShareParam): BaseReq? {
        val tags = param.tags
        // Tags are joined with no separator, and each tag gets a "#" prefix unless it already
        // contains one, so ["game", "#fun"] becomes "#game#fun". Null tags give null keywords.
        val keywords = tags?.joinToString(separator = "") { keywords -> if (!keywords.contains("#")) "#$keywords" else keywords }

        var request: BaseReq? = null
        val videoUrl = param.videoUrl
        // A video takes precedence over an image, and an image over ShareManager's cached image.
        // If the URI comes back null, the request is still returned, just without mediaInfo.
        if (!videoUrl.isNullOrEmpty()) {
            val req = SingleVideoEdit.Req()
            req.transaction = "SingleVideoEdit"
            val videoUri = getMediaUriString(activity, param.videoUrl)
            if (videoUri != null) {
                val media = PostShareMediaInfo()
                val videos = ArrayList<String>()
                videos.add(videoUri)
                media.mMultiMediaAssets = videos
                media.mTag = keywords
                req.mediaInfo = media
            }
            request = req
        } else {
            if (!param.imageUrl.isNullOrEmpty()) {
                val req = SinglePictureEdit.Req()
                req.transaction = "SinglePictureEdit"
                val imageUri = getMediaUriString(activity, param.imageUrl)
                if (imageUri != null) {
                    val media = PostShareMediaInfo()
                    val pictures = ArrayList<String>()
                    pictures.add(imageUri)
                    media.mMultiMediaAssets = pictures
                    media.mTag = keywords
                    req.mediaInfo = media
                }
                request = req
            } else {
                // This branch runs only when both URLs are null or empty. If the cached path is
                // empty too, request stays null and doShare reports the -1 invalid-param failure.
                val fallbackImagePath = ShareManager.instance.internalCacheImageDataFilePath
                if (!fallbackImagePath.isNullOrEmpty()) {
                    val req = SinglePictureEdit.Req()
                    req.transaction = "SinglePictureEdit"
                    val imageUri: String? = getMediaUriString(activity, ShareManager.instance.internalCacheImageDataFilePath)
                    if (imageUri != null) {
                        val media = PostShareMediaInfo()
                        val pictures = ArrayList<String>()
                        pictures.add(imageUri)
                        media.mMultiMediaAssets = pictures
                        media.mTag = keywords
                        req.mediaInfo = media
                    }
                    request = req
                }
            }
        }
        // The session id comes from the API built in checkValid, and it is null if that API is
        // gone. Both Kuaishou app variants are offered as targets.
        if (request != null) {
            request.sessionId = kwaiOpenAPI?.openAPISessionId
            request.setPlatformArray(
                arrayOf(
                    "kwai_app",
                    "nebula_app"
                )
            )
        }
        return request
    }

    /**
     * If either Kuaishou app is installed, the local path is turned into a content URI and read
     * access is granted to the first installed app's package. Otherwise, or when no URI is
     * produced, the original path is returned unchanged.
     */
    private fun getMediaUriString(context: Activity, fileLocalPath: String?): String? {
        val installedApp = KwaiPlatformUtil.validateAppInstalled(
            context, arrayOf(
                "kwai_app",
                "nebula_app"
            )
        )
        if (installedApp.isNotEmpty()) {
            val mediaUri = ShareInternalUtility.getMediaUri(context, fileLocalPath) { contentUri ->
                context.grantUriPermission(
                    KwaiPlatformUtil.getPlatformPackageName(installedApp[0]),
                    contentUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                )
            }
            if (mediaUri != null) {
                return mediaUri.toString()
            }
        }
        return fileLocalPath
    }

    override fun doShare(
        activity: Activity,
        shareParam: ISharePlatformParam,
        callback: InternalCallback,
    ) {
        // The cast requires a KuaiShouShareParam; any other param type throws ClassCastException
        // here.
        val request = generateShareReq(activity, shareParam as KuaiShouShareParam)
        if (request != null) {
            val result = kwaiOpenAPI?.sendReq(request, activity)
            // A null result, meaning kwaiOpenAPI was never created or was already cleared, counts
            // as failure just like false does.
            if (result != true) {
                sendResult(callback, ShareResult.Failed(-4, "unexpected KuaiShou share failed, please check log"))
            }else {
                // A successful send is not a successful share: the final result comes later
                // through the listener registered in checkValid.
                ShareManager.instance.shouldCancelShareOnResume = true
            }
        } else {
            sendResult(
                callback,
                ShareResult.Failed(-1, "KuaiShou share param is invalid")
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Do nothing
    }

    /**
     * The callback runs before teardown. Because the listener is removed afterwards, a late SDK
     * response cannot report a second result for the same share.
     */
    private fun sendResult(callback: InternalCallback, result: ShareResult) {
        callback.onShareResult(result)
        kwaiOpenAPI?.removeKwaiAPIEventListerer()
        kwaiOpenAPI = null
        ShareManager.instance.shouldCancelShareOnResume = false
    }

    /**
     * Checks run in order: app id, then installation, then params. Each failure is reported
     * through sendResult and returns false. The param check looks only for null, so an empty URL
     * passes here and then fails in generateShareReq, which leads doShare to report -1.
     */
    override fun checkValid(activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback): Boolean {
        val appId = XDConfigManager.getInstance().xdConfig?.kwaiConfig?.appId
        if (appId.isNullOrEmpty()) {
            sendResult(callback, ShareResult.Failed(-1, "KuaiShou app_id not found, check XDConfig.json file"))
            return false
        }
        if (!ShareInternalUtility.isAppInstalled(activity, SharePlatformType.KuaiShou)) {
            // 没有安装App直接返回失败
            sendResult(
                callback,
                ShareResult.Failed(-3, "KuaiShou is not installed")
            )
            return false
        }

        if (shareParam is KuaiShouShareParam) {
            if (shareParam.videoUrl == null && shareParam.imageUrl == null) {
                val fallbackImagePath = ShareManager.instance.internalCacheImageDataFilePath
                if (fallbackImagePath.isNullOrEmpty()) {
                    sendResult(callback, ShareResult.Failed(-1, "KuaiShou share param is empty"))
                    return false
                }
            }
        }

        // This config keeps the SDK from opening an app market when the app is missing or too old,
        // sets the new-task and clear-task flags, and turns off its default loading view.
        kwaiOpenAPI = KwaiOpenAPI(activity).apply {
            setOpenSdkConfig(
                OpenSdkConfig.Builder()
                    .setGoToMargetAppNotInstall(false)
                    .setGoToMargetAppVersionNotSupport(false)
                    .setSetNewTaskFlag(true)
                    .setSetClearTaskFlag(true)
                    .setShowDefaultLoading(false)
                    .build()
            )
            updateKwaiAppId(appId)
            addKwaiAPIEventListerer { resp ->
                XDLogger.i("KuaiShou Share onRespResult: ${resp.errorCode}, ${resp.errorMsg}")
                // Code 1 maps to success and -1 to cancel. Code -1005 becomes the same -3 "not
                // installed" failure that checkValid uses. Any other code becomes -4, with the
                // SDK's code and message included.
                when (resp.errorCode) {
                    1 -> {
                        sendResult(callback, ShareResult.Success())
                    }
                    -1 -> {
                        sendResult(callback, ShareResult.Cancel)
                    }
                    // app not installed
                    -1005 -> {
                        sendResult(callback, ShareResult.Failed(-3, "KuaiShou is not installed"))
                    }
                    else -> {
                        sendResult(callback, ShareResult.Failed(-4, "KuaiShou share failed, code: ${resp.errorCode}, msg: ${resp.errorMsg ?: ""}"))
                    }
                }
            }
        }
        return true
    }
}
