/*
 * Shares content to QQ friends or QQ Zone through the Tencent SDK. checkValid must run first. It
 * checks the configured app id and the share param, then creates the Tencent instance and the
 * IUiListener that every later call uses. doShare then picks a scene, builds a Bundle and calls
 * shareToQQ, publishToQzone or shareToQzone. The SDK reports back through onActivityResult, which
 * hands the data to the stored listener, and sendResult delivers the outcome and clears both
 * fields, so each new share needs a fresh checkValid.
 */
package com.xd.sdk.sharing.impl.qq

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import com.xd.intl.common.utils.XDConfigManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.FileUtils
import com.xd.sdk.sharing.base.AbsShare
import com.xd.sdk.sharing.base.ISharePlatformParam
import com.xd.sdk.sharing.base.ShareResult
import com.xd.sdk.sharing.callback.InternalCallback
import com.xd.sdk.sharing.impl.ShareManager
import java.io.File

internal class QQShareImpl : AbsShare() {

    /**
     * Set by checkValid and cleared by sendResult; every share call uses it with a safe call, so a
     * share attempted after sendResult does nothing.
     */
    private var tencentInstance: Tencent? = null
    /**
     * Built in checkValid around the callback passed there, so results go to that callback rather
     * than the one doShare receives; null after sendResult, in which case onActivityResult passes
     * null to the SDK.
     */
    private var qqShareListener: IUiListener? = null

    override fun checkValid(
        activity: Activity,
        shareParam: ISharePlatformParam,
        callback: InternalCallback
    ): Boolean {
        // Read first so a missing config fails before any SDK work; a null anywhere in the config
        // chain counts as missing, the same as an empty id.
        val appId = XDConfigManager.getInstance().xdConfig?.qqConfig?.appId
        if (appId.isNullOrEmpty()) {
            callback.onShareResult(
                ShareResult.Failed(-1, "QQ app_id not found, check XDConfig.json file")
            )
            return false
        }

        // Content checks apply only to a QQShareParam; any other param type skips them and goes
        // straight to instance creation.
        if (shareParam is QQShareParam) {
            // Fails only when every source is empty. A cached image path held by ShareManager
            // counts as content, so a param with no fields set still passes when that cache is
            // filled.
            if (
                shareParam.imageUrl.isNullOrEmpty() &&
                ShareManager.instance.internalCacheImageDataFilePath.isNullOrEmpty() &&
                shareParam.videoUrl.isNullOrEmpty() &&
                shareParam.linkUrl.isNullOrEmpty() &&
                shareParam.contentText.isNullOrEmpty()
            ) {
                callback.onShareResult(
                    ShareResult.Failed(-1, "QQ share param is empty")
                )
                return false
            }

            // A link without a title is rejected here because the link Bundle always carries the
            // title.
            if (!shareParam.linkUrl.isNullOrEmpty()) {
                if (shareParam.linkTitle.isNullOrEmpty()) {
                    callback.onShareResult(
                        ShareResult.Failed(-1, "QQ link title is empty")
                    )
                    return false
                }
            }
        }

        // From API 29 on, the instance also gets a file provider authority built from the package
        // name, e.g. package "com.example.game" gives "com.example.game.fileprovider".
        tencentInstance = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Tencent.createInstance(
                appId, activity.applicationContext, "${activity.packageName}.fileprovider"
            )
        } else Tencent.createInstance(appId, activity.applicationContext)

        if (tencentInstance == null) {
            callback.onShareResult(
                ShareResult.Failed(
                    -4,
                    "QQ create Api Instance failed, please check your config."
                )
            )
            return false
        }

        Tencent.resetQQAppInfoCache()
        // Only an explicit false fails; tencentInstance is non-null at this point, so the
        // comparison tests just the SDK's answer.
        if (tencentInstance?.isQQInstalled(activity) == false) {
            callback.onShareResult(ShareResult.Failed(-3, "QQ is not installed"))
            return false
        }

        // onComplete, onError and onCancel each end the share through sendResult; onWarning only
        // logs, so a warning leaves the share open and the fields set.
        qqShareListener = object : IUiListener {
            override fun onComplete(response: Any?) {
                XDLogger.i("ShareType: QQ, share success: $response")
                sendResult(callback, ShareResult.Success())
            }

            override fun onError(error: UiError?) {
                XDLogger.e("ShareType: QQ, share failed: ${error?.errorCode}, msg: ${error?.errorMessage}")
                sendResult(
                    callback,
                    ShareResult.Failed(-4, "QQ share failed, code: ${error?.errorCode}, msg: ${error?.errorMessage}")
                )
            }

            override fun onCancel() {
                XDLogger.i("ShareType: QQ, share cancel")
                sendResult(callback, ShareResult.Cancel)
            }

            override fun onWarning(code: Int) {
                XDLogger.i("ShareType: QQ, share warning code: $code")
            }
        }

        // Reaching here means tencentInstance and qqShareListener are both set for doShare.
        return true
    }

    override fun doShare(
        activity: Activity,
        shareParam: ISharePlatformParam,
        callback: InternalCallback
    ) {
        val qqShareParam = shareParam as QQShareParam
        // SESSION goes to QQ friends; every other sceneType, including TIMELINE and any unknown
        // value, goes to QQ Zone.
        when (qqShareParam.sceneType) {
            QQShareParam.QQScene.SESSION -> {
                share2QQ(activity, qqShareParam, callback)
            }

            else -> {
                share2QZone(activity, qqShareParam)
            }
        }
    }

    /**
     * The listener stored by checkValid receives a share result only once the host forwards its
     * activity result here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener)
    }

    /**
     * 分享到QQ好友
     * ###图片分享
     * - [shareParam.imageUrl]不为空, 则分享图片. 若无效, 暂无补救.
     * - 否则, 若有内部缓存图片, 分享缓存图片
     * ###链接分享
     * - [shareParam.linkUrl]不为空, 分享链接
     * - 若linkUrl和imageUrl都不为空, 优先分享图片
     * ###其他
     * - 仅支持图片或链接分享, 否则返回失败
     */
    private fun share2QQ(
        activity: Activity, shareParam: QQShareParam, callback: InternalCallback,
    ) {
        // Branch order sets priority: explicit image, then cached image, then link, else failure.
        // contentText and videoUrl are ignored for sessions, so a param with only text or video
        // passes checkValid but ends in the failure branch.
        when {
            !shareParam.imageUrl.isNullOrEmpty() -> {
                val bundle = Bundle()
                // 5: 纯图分享
                bundle.putInt("req_type", 5)
                // If the path cannot be resolved to an existing file, the raw imageUrl string is
                // passed unchanged.
                bundle.putString(
                    "imageLocalUrl",
                    getImageMatchedPath(activity, shareParam.imageUrl) ?: shareParam.imageUrl
                )
                tencentInstance?.shareToQQ(activity, bundle, qqShareListener)
            }

            ShareManager.instance.internalCacheImageDataFilePath.isNullOrEmpty().not() -> {
                val bundle = Bundle()
                bundle.putInt("req_type", 5)
                bundle.putString(
                    "imageLocalUrl",
                    ShareManager.instance.internalCacheImageDataFilePath
                )
                tencentInstance?.shareToQQ(activity, bundle, qqShareListener)
            }

            !shareParam.linkUrl.isNullOrEmpty() -> {
                val bundle = Bundle()
                // 1: 图文链接分享
                bundle.putInt("req_type", 1)
                bundle.putString("targetUrl", shareParam.linkUrl)
                bundle.putString("title", shareParam.linkTitle)
                bundle.putString("summary", shareParam.linkSummary)

                // A linkThumbUri that is set but cannot be resolved leaves the link without a
                // thumbnail; the cached thumb is used only when linkThumbUri is empty.
                if (shareParam.linkThumbUri.isNullOrEmpty().not()) {
                    getImageMatchedPath(activity, shareParam.linkThumbUri)?.let {
                        bundle.putString("imageUrl", it)
                    }
                } else if (ShareManager.instance.internalCacheThumbDataFilePath.isNullOrEmpty()
                        .not()
                ) {
                    bundle.putString(
                        "imageUrl",
                        ShareManager.instance.internalCacheThumbDataFilePath
                    )
                }
                tencentInstance?.shareToQQ(activity, bundle, qqShareListener)
            }

            else -> {
                // Fails without calling the SDK; sendResult also clears the instance and listener.
                sendResult(
                    callback,
                    ShareResult.Failed(
                        -4, "QQ Session only supports 'link sharing' or 'image sharing'"
                    )
                )
            }
        }
    }

    /**
     * 分享到QQ空间
     * ###说       明
     * - 优先级高到低排列
     * - 图片分享(含内部缓存图片)，详细见：publishToQzone()
     * - 分享视频接口，详细见：publishToQzone()
     * - 分享链接接口，详细见：shareToQzone()
     * - 文字分享（[shareParam.contentText]），详细见：publishToQzone()
     * ###视       频
     * - [shareParam.videoUrl]不为空, 分享视频
     * ###链接及文字分享
     * - [shareParam.linkUrl]不为空, 分享链接
     * - 若linkUrl和imageUrl都不为空, 优先分享图片
     * ###文字分享
     * - [shareParam.linkUrl]为空, 分享文字
     * - 否则, 优先分享链接
     */
    private fun share2QZone(
        activity: Activity, shareParam: QQShareParam,
    ) {
        // Unlike share2QQ there is no failure branch: when nothing else matches, the last branch
        // posts contentText alone.
        when {
            !shareParam.imageUrl.isNullOrEmpty() -> {
                val bundle = Bundle()
                // 3: 发表说说
                bundle.putInt("req_type", 3)
                // contentText goes along as the caption of the image post and may be null.
                bundle.putString("summary", shareParam.contentText)
                // Qzone takes image paths as a list under "imageUrl", unlike the single string
                // used for QQ sessions.
                bundle.putStringArrayList(
                    "imageUrl",
                    arrayListOf(
                        getImageMatchedPath(
                            activity, shareParam.imageUrl
                        ) ?: shareParam.imageUrl
                    )
                )
                tencentInstance?.publishToQzone(activity, bundle, qqShareListener)
            }

            ShareManager.instance.internalCacheImageDataFilePath.isNullOrEmpty().not() -> {
                val bundle = Bundle()
                bundle.putInt("req_type", 3)
                bundle.putString("summary", shareParam.contentText)
                bundle.putStringArrayList(
                    "imageUrl",
                    arrayListOf(ShareManager.instance.internalCacheImageDataFilePath)
                )
                tencentInstance?.publishToQzone(activity, bundle, qqShareListener)
            }

            !shareParam.videoUrl.isNullOrEmpty() -> {
                val bundle = Bundle()
                // 4: 发表视频
                bundle.putInt("req_type", 4)
                // videoUrl is passed as given, without the existence check that
                // getImageMatchedPath applies to images.
                bundle.putString("videoPath", shareParam.videoUrl)
                tencentInstance?.publishToQzone(activity, bundle, qqShareListener)
            }

            !shareParam.linkUrl.isNullOrEmpty() -> {
                val bundle = Bundle()
                // 1: 图文链接分享
                bundle.putInt("req_type", 1)
                bundle.putString("targetUrl", shareParam.linkUrl)
                bundle.putString("title", shareParam.linkTitle)
                bundle.putString("summary", shareParam.linkSummary)

                if (shareParam.linkThumbUri.isNullOrEmpty().not()) {
                    getImageMatchedPath(activity, shareParam.linkThumbUri)?.let {
                        bundle.putStringArrayList(
                            "imageUrl", arrayListOf(it)
                        )
                    }
                } else if (ShareManager.instance.internalCacheThumbDataFilePath.isNullOrEmpty()
                        .not()
                ) {
                    bundle.putStringArrayList(
                        "imageUrl",
                        arrayListOf(ShareManager.instance.internalCacheThumbDataFilePath)
                    )
                }
                // Link posts go through shareToQzone, while image, video and text posts use
                // publishToQzone.
                tencentInstance?.shareToQzone(activity, bundle, qqShareListener)
            }

            else -> {
                // Reached only when no image, cached image, video or link is set, so after
                // checkValid contentText is the content left.
                val bundle = Bundle()
                bundle.putInt("req_type", 3)
                bundle.putString("summary", shareParam.contentText)
                tencentInstance?.publishToQzone(activity, bundle, qqShareListener)
            }
        }
    }

    /**
     * Resolves a URI string through FileUtils.getMatchedPath, falling back to the raw string, and
     * returns that path only if the file exists. It returns null on empty input, a missing file or
     * any exception, which is logged as a warning; e.g. "/sdcard/a.png" with no such file gives
     * null.
     */
    private fun getImageMatchedPath(activity: Activity, imageUrl: String?): String? {
        var imagePath: String? = null
        try {
            if (imageUrl.isNullOrEmpty().not()) {
                val mUri = Uri.parse(imageUrl)
                val matchedPath = FileUtils.getMatchedPath(activity, mUri) ?: imageUrl
                val file = File(matchedPath)
                if (file.exists()) {
                    imagePath = matchedPath
                }
            }
        } catch (e: Exception) {
            XDLogger.w("QQ Share getImagePath error : ${e.message}")
        }
        return imagePath
    }

    /**
     * Clears state after delivering, so a later activity result passes a null listener to the SDK
     * and cannot report to this callback again.
     */
    private fun sendResult(callback: InternalCallback, result: ShareResult) {
        callback.onShareResult(result)
        tencentInstance = null
        qqShareListener = null
    }
}
