/*
 * Shares a note to the Xhs app through the Xhs share SDK. checkValid runs the prerequisite checks
 * in turn and registers the app with the SDK. At the first failed check, it reports Failed and
 * returns false. doShare installs a result listener on the SDK, assembles an XhsNote from an
 * XhsShareParam, and hands the note to the SDK. Every branch of that listener calls release() to
 * drop it once the SDK reports back.
 */
package com.xd.sdk.sharing.impl.xhs

import android.app.Activity
import android.content.Intent
import android.net.Uri

import com.xd.intl.common.utils.XDConfigManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.core.utils.FileUtils
import com.xd.sdk.sharing.base.AbsShare
import com.xd.sdk.sharing.base.ISharePlatformParam
import com.xd.sdk.sharing.base.ShareResult
import com.xd.sdk.sharing.callback.InternalCallback
import com.xd.sdk.sharing.impl.ShareManager
import com.xingin.xhssharesdk.XhsShareSdkTools
import com.xingin.xhssharesdk.callback.XhsShareCallback
import com.xingin.xhssharesdk.callback.XhsShareRegisterCallback
import com.xingin.xhssharesdk.core.XhsShareSdk
import com.xingin.xhssharesdk.model.config.XhsShareGlobalConfig
import com.xingin.xhssharesdk.model.sharedata.XhsImageInfo
import com.xingin.xhssharesdk.model.sharedata.XhsImageResourceBean
import com.xingin.xhssharesdk.model.sharedata.XhsNote
import com.xingin.xhssharesdk.model.sharedata.XhsVideoInfo
import com.xingin.xhssharesdk.model.sharedata.XhsVideoResourceBean

import java.io.File

/**
 *  @description :小红书分享实现
 */

class XhsShareImpl : AbsShare() {

    /**
     * 获取文件真实路径
     */
    private fun getMediaMatchedPath(activity: Activity, path: String?): String? {
        // Returns an existing local file path or null. Null or empty input, a path with no file
        // behind it, and any exception all give null, so callers fall back to the original string.
        if (path.isNullOrEmpty()) {
            return null
        }
        try {
            val uri = Uri.parse(path)
            // If FileUtils cannot map the URI, the raw string itself is tested as a file path.
            var filePath = FileUtils.getMatchedPath(activity, uri) ?: path
            if (File(filePath).exists()) {
                return filePath
            }
        } catch (e: Exception) {
            XDLogger.w("Xhs Share getImagePath error : " + e.message)
        }
        return null
    }

    override fun doShare(
        activity: Activity,
        shareParam: ISharePlatformParam,
        callback: InternalCallback
    ) {
        // The listener is set on the SDK object rather than on the note, so it must be in place
        // before shareNote. Each new share replaces it.
        XhsShareSdk.setShareCallback(object : XhsShareCallback {
            override fun onError(
                sessionId: String,
                errorCode: Int,
                errorMessage: String,
                throwable: Throwable?
            ) {
                // This variant only clears the listener. The caller's result comes from onError2
                // or onSuccess.
                release()
            }

            override fun onError2(
                sessionId: String,
                newErrorCode: Int,
                oldErrorCode: Int,
                errorMsg: String,
                throwable: Throwable?
            ) {
                XDLogger.e("Share XHS onError2 sessionId:$sessionId, newErrorCode:$newErrorCode, oldErrorCode:$oldErrorCode, errorMsg:$errorMsg, throwable:$throwable")
                // The cancel code becomes ShareResult.Cancel. Every other new error code becomes
                // Failed with code -4 and the SDK message.
                if (newErrorCode == ERROR_CODE_SHARE_CANCEL) {
                    callback.onShareResult(ShareResult.Cancel)
                } else {
                    callback.onShareResult(
                        ShareResult.Failed(
                            -4,
                            "XHS share failed, code: $newErrorCode, msg: $errorMsg"
                        )
                    )
                }
                release()
            }

            override fun onSuccess(sessionId: String?) {
                XDLogger.i("Share XHS sessionId:$sessionId success")
                callback.onShareResult(ShareResult.Success())
                release()
            }
        })
        // This cast throws ClassCastException for any other parameter type.
        val param = shareParam as XhsShareParam
        var note = XhsNote()
        note.title = param.getTitle()
        note.content = param.contentText
        // Video is attached whenever a video URL is set, independent of the image. It uses the
        // resolved local path when one exists, otherwise the URL as given.
        param.getVideoUrl()?.let {
            val path = getMediaMatchedPath(activity, it)
            note.setVideoInfo(XhsVideoInfo(XhsVideoResourceBean.fromUrl(path ?: it)))
        }
        var imageUri = param.imageUrl
        // An explicit imageUrl takes precedence. Only when it is null or empty does the note fall
        // back to the image path cached on ShareManager. If that is also empty, the note has no
        // image.
        if (imageUri.isNullOrEmpty().not()) {
            val path = getMediaMatchedPath(activity, param.imageUrl)
            note.imageInfo = XhsImageInfo(
                arrayListOf<XhsImageResourceBean>(
                    XhsImageResourceBean.fromUrl(
                        path ?: param.imageUrl
                    )
                )
            )
        } else {
            ShareManager.instance.internalCacheImageDataFilePath?.let {
                if (it.isNullOrEmpty().not()) {
                    note.imageInfo =
                        XhsImageInfo(arrayListOf(XhsImageResourceBean.fromUrl(ShareManager.instance.internalCacheImageDataFilePath)))
                }
            }
        }
        XhsShareSdk.shareNote(activity, note)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

    }

    override fun checkValid(
        activity: Activity,
        shareParam: ISharePlatformParam,
        callback: InternalCallback
    ): Boolean {
        // Checks stop at the first failure, in this order: a missing app id (-1), then no image,
        // cached image or video (-1), then Xhs not installed (-3).
        val appId = XDConfigManager.getInstance().xdConfig?.xhsConfig?.appId
        if (appId.isNullOrEmpty()) {
            callback.onShareResult(
                ShareResult.Failed(
                    -1,
                    "XHS app_id not found, check XDConfig.json file"
                )
            )
            return false
        }
        // The media check runs only when the param is an XhsShareParam.
        if (shareParam is XhsShareParam) {
            if (shareParam.imageUrl.isNullOrEmpty() && ShareManager.instance.internalCacheImageDataFilePath.isNullOrEmpty() && shareParam.getVideoUrl().isNullOrEmpty()) {
                callback.onShareResult(
                    ShareResult.Failed(
                        -1,
                        "XHS share param is empty"
                    )
                )
                return false
            }
        }
        if (XhsShareSdkTools.isXhsInstalled(activity).not()) {
            callback.onShareResult(
                ShareResult.Failed(
                    -3,
                    "XHS is not installed"
                )
            )
            return false
        }
        // checkValid returns true right after calling registerApp, without waiting for its
        // callback, and a registration error is only logged. The FileProvider authority is built
        // from the host package, for example com.example.game gives com.example.game.fileprovider,
        // so it has to match a provider declared by the host app.
        XhsShareSdk.registerApp(
            activity,
            appId,
            XhsShareGlobalConfig()
                .setEnableLog(EnvHelper.isLogDebuggable())
                .setClearCacheWhenShareComplete(true)
                .setFileProviderAuthority("${activity.packageName}.fileprovider"),
            object : XhsShareRegisterCallback {
                override fun onSuccess() {
                    XDLogger.i("Xhs register success")
                }

                override fun onError(errorCode: Int, errorMessage: String?, exception: Exception?) {
                    XDLogger.w("Xhs register error, code: $errorCode, msg: $errorMessage")
                }
            }
        )
        return true
    }

    /**
     * 释放资源
     */
    private fun release() {
        // Passing null drops the listener set in doShare, so it cannot fire for a later share.
        XhsShareSdk.setShareCallback(null)
    }


    companion object {
        /**
         * 用户取消
         */
        private const val ERROR_CODE_SHARE_CANCEL = -20400003
    }
}
