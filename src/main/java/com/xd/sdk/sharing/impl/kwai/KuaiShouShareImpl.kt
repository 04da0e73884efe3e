/*
 * Shares one video or image to KuaiShou through the Kwai open SDK. checkValid checks the app id
 * from XDConfig, whether the app is installed and whether any media is present. It then creates
 * kwaiOpenAPI with a listener that turns SDK response codes into ShareResults. doShare builds a
 * request and sends it through that API, so it depends on a successful checkValid; if kwaiOpenAPI
 * is null, sendReq is skipped and failure -4 is reported. Each result goes through sendResult,
 * which removes the listener, drops the API and clears ShareManager's shouldCancelShareOnResume
 * flag. onActivityResult is empty because results come only through the listener.
 */
package com.xd.sdk.sharing.impl.kwai

import android.app.Activity
import android.content.Intent
import com.kwai.opensdk.sdk.model.base.BaseReq
import com.kwai.opensdk.sdk.model.base.BaseResp
import com.kwai.opensdk.sdk.model.base.OpenSdkConfig
import com.kwai.opensdk.sdk.model.postshare.PostShareMediaInfo
import com.kwai.opensdk.sdk.model.postshare.SinglePictureEdit
import com.kwai.opensdk.sdk.model.postshare.SingleVideoEdit
import com.kwai.opensdk.sdk.openapi.KwaiOpenAPI
import com.kwai.opensdk.sdk.utils.KwaiPlatformUtil
import com.xd.intl.common.utils.XDConfigManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.sharing.base.AbsShare
import com.xd.sdk.sharing.base.ISharePlatformParam
import com.xd.sdk.sharing.base.SharePlatformType
import com.xd.sdk.sharing.base.ShareResult
import com.xd.sdk.sharing.callback.InternalCallback
import com.xd.sdk.sharing.impl.ShareManager
import com.xd.sdk.sharing.util.ShareInternalUtility

class KuaiShouShareImpl : AbsShare() {
    /**
     * Created in checkValid and set back to null by sendResult, so each share gets a new instance.
     */
    private var kwaiOpenAPI: KwaiOpenAPI? = null

    override fun checkValid(activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback): Boolean {
        val appId = XDConfigManager.getInstance().xdConfig?.kwaiConfig?.appId
        // Checked before anything else, so a missing app id is reported even when KuaiShou is
        // installed.
        if (appId.isNullOrEmpty()) {
            sendResult(callback, ShareResult.Failed(-1, "KuaiShou app_id not found, check XDConfig.json file"))
            return false
        }
        if (!ShareInternalUtility.isAppInstalled(activity, SharePlatformType.KuaiShou)) {
            sendResult(callback, ShareResult.Failed(-3, "KuaiShou is not installed"))
            return false
        } else if (shareParam is KuaiShouShareParam && (shareParam.videoUrl == null && shareParam.imageUrl == null) &&
            ShareManager.instance.internalCacheImageDataFilePath.isNullOrEmpty()) {
            // The check uses == null, so empty URL strings get past it. If every source is empty,
            // generateShareReq returns null and doShare reports failure -1.
            sendResult(callback, ShareResult.Failed(-1, "KuaiShou share param is empty"))
            return false
        }

        // The SDK config and app id are applied before the listener is added; the instance is only
        // used later in doShare.
        kwaiOpenAPI = KwaiOpenAPI(activity).apply {
            setOpenSdkConfig(OpenSdkConfig.Builder()
                .setGoToMargetAppNotInstall(false)
                .setGoToMargetAppVersionNotSupport(false)
                .setSetNewTaskFlag(true)
                .setSetClearTaskFlag(true)
                .setShowDefaultLoading(false)
                .build())
            updateKwaiAppId(appId)
            addKwaiAPIEventListerer { resp: BaseResp ->
                XDLogger.i("KuaiShou Share onRespResult: ${resp.errorCode}, ${resp.errorMsg}")
                // Mapping: 1 is success, -1 is cancel, -1005 becomes "not installed" (-3), and any
                // other code becomes failure -4 carrying the SDK code and message. The callback
                // captured here is the one given to checkValid.
                when (resp.errorCode) {
                    1 -> {
                        sendResult(callback, ShareResult.Success())
                    }
                    -1 -> {
                        sendResult(callback, ShareResult.Cancel)
                    }
                    -1005 -> {
                        sendResult(callback, ShareResult.Failed(-3, "KuaiShou is not installed"))
                    }
                    else -> {
                        sendResult(callback, ShareResult.Failed(-4,
                            "KuaiShou share failed, code: ${resp.errorCode}, msg: ${resp.errorMsg ?: ""}"))
                    }
                }
            }
        }
        return true
    }

    override fun doShare(activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback) {
        val req = generateShareReq(activity, shareParam as KuaiShouShareParam)
        if (req != null) {
            val success = kwaiOpenAPI?.sendReq(req, activity)
            // A null result from a missing kwaiOpenAPI counts as failure, the same as false.
            if (success != true) {
                sendResult(callback, ShareResult.Failed(-4, "unexpected KuaiShou share failed, please check log"))
            } else {
                // Set only after the SDK accepts the request; sendResult resets it when a response
                // arrives.
                ShareManager.instance.shouldCancelShareOnResume = true
            }
        } else {
            sendResult(callback, ShareResult.Failed(-1, "KuaiShou share param is invalid"))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    private fun generateShareReq(activity: Activity, param: KuaiShouShareParam): BaseReq? {
        // Adds "#" where it is missing and joins with no separator, so ["a", "#b"] gives "#a#b";
        // null tags give a null tag.
        val tag = param.tags?.joinToString("") {
            if (it.startsWith("#")) it else "#$it"
        }
        var req: BaseReq? = null
        // Same priority as Instagram: video, then image, then the cached image file.
        if (!param.videoUrl.isNullOrEmpty()) {
            val videoReq = SingleVideoEdit.Req()
            videoReq.transaction = "SingleVideoEdit"
            val mediaUriString = getMediaUriString(activity, param.videoUrl)
            // For a non-empty path getMediaUriString returns at least the path itself. If it does
            // return null, the request is still sent, just without mediaInfo.
            if (mediaUriString != null) {
                val mediaInfo = PostShareMediaInfo()
                mediaInfo.mMultiMediaAssets = arrayListOf(mediaUriString)
                mediaInfo.mTag = tag
                videoReq.mediaInfo = mediaInfo
            }
            req = videoReq
        } else if (!param.imageUrl.isNullOrEmpty()) {
            val imageReq = SinglePictureEdit.Req()
            imageReq.transaction = "SinglePictureEdit"
            val mediaUriString = getMediaUriString(activity, param.imageUrl)
            if (mediaUriString != null) {
                val mediaInfo = PostShareMediaInfo()
                mediaInfo.mMultiMediaAssets = arrayListOf(mediaUriString)
                mediaInfo.mTag = tag
                imageReq.mediaInfo = mediaInfo
            }
            req = imageReq
        } else if (!ShareManager.instance.internalCacheImageDataFilePath.isNullOrEmpty()) {
            val imageReq = SinglePictureEdit.Req()
            imageReq.transaction = "SinglePictureEdit"
            val mediaUriString = getMediaUriString(activity, ShareManager.instance.internalCacheImageDataFilePath)
            if (mediaUriString != null) {
                val mediaInfo = PostShareMediaInfo()
                mediaInfo.mMultiMediaAssets = arrayListOf(mediaUriString)
                mediaInfo.mTag = tag
                imageReq.mediaInfo = mediaInfo
            }
            req = imageReq
        }
        // Both safe calls skip a null request, so the method returns null when no media source was
        // set.
        req?.sessionId = kwaiOpenAPI?.openAPISessionId
        req?.setPlatformArray(arrayOf("kwai_app", "nebula_app"))
        return req
    }

    private fun getMediaUriString(activity: Activity, path: String?): String? {
        // A read grant is given only to the package of the first installed KuaiShou app.
        val installedPlatforms = KwaiPlatformUtil.validateAppInstalled(activity, arrayOf("kwai_app", "nebula_app"))
        if (installedPlatforms.isNotEmpty()) {
            val uri = ShareInternalUtility.getMediaUri(activity, path) { contentUri ->
                activity.grantUriPermission(KwaiPlatformUtil.getPlatformPackageName(installedPlatforms[0]), contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            // Falls back to the raw path when no Uri could be made.
            return uri?.toString() ?: path
        }
        // With neither app installed the raw path is used unchanged and no permission is granted.
        return path
    }

    private fun sendResult(callback: InternalCallback, result: ShareResult) {
        // The callback is told first; then the listener, the API instance and the resume-cancel
        // flag are cleared, so later SDK responses are not delivered.
        callback.onShareResult(result)
        kwaiOpenAPI?.removeKwaiAPIEventListerer()
        kwaiOpenAPI = null
        ShareManager.instance.shouldCancelShareOnResume = false
    }
}
