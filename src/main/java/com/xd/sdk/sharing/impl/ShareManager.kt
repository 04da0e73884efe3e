/*
 * Coordinates a share request for the SDK. share() stores the caller's callback, deletes the SDK's
 * cached image files and, when raw image or thumbnail bytes are supplied, writes them to a cache
 * file before launching ShareActivity. ShareActivity builds the platform implementation with
 * getShareImpl and reports back through handleShareResult. That method calls the stored callback,
 * drops it and deletes the cached files. State passes through the singleton instance: the
 * callback, the two cache paths and the cancel-on-resume flag, which ShareActivity.onResume reads
 * and resets.
 */
package com.xd.sdk.sharing.impl

import android.app.Activity
import android.content.Context
import com.xd.sdk.common.utils.BitmapUtil
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.sharing.base.AbsShare
import com.xd.sdk.sharing.base.AbsShareParam
import com.xd.sdk.sharing.base.ISharePlatformParam
import com.xd.sdk.sharing.base.SharePlatformType
import com.xd.sdk.sharing.base.ShareResult
import com.xd.sdk.sharing.callback.XDGShareCallback
import com.xd.sdk.sharing.impl.douyin.DouYinShareImpl
import com.xd.sdk.sharing.impl.facebook.FacebookShareImpl
import com.xd.sdk.sharing.impl.ins.InstagramShareImpl
import com.xd.sdk.sharing.impl.kwai.KuaiShouShareImpl
import com.xd.sdk.sharing.impl.line.LineShareImpl
import com.xd.sdk.sharing.impl.qq.QQShareImpl
import com.xd.sdk.sharing.impl.qq.QQShareParam
import com.xd.sdk.sharing.impl.sina.WeiboShareImpl
import com.xd.sdk.sharing.impl.taptap.TapTapShareImpl
import com.xd.sdk.sharing.impl.tiktok.TikTokShareImpl
import com.xd.sdk.sharing.impl.twitter.TwitterShareImpl
import com.xd.sdk.sharing.impl.wx.WeChatShareImpl
import com.xd.sdk.sharing.impl.wx.WeChatShareParam
import com.xd.sdk.sharing.impl.xhs.XhsShareImpl
import java.io.File

internal class ShareManager {
    /**
     * When true, the next ShareActivity.onResume resets it, reports Cancel and finishes.
     */
    var shouldCancelShareOnResume: Boolean = false

    /**
     * Holds the callback for one share at a time; a new share() call replaces it, and
     * handleShareResult nulls it so it fires at most once.
     */
    private var shareCallback: XDGShareCallback? = null

    /**
     * Set only after image bytes were saved to a cache file; deleted and cleared by
     * clearInternalCacheImageData.
     */
    var internalCacheImageDataFilePath: String? = null

    var internalCacheThumbDataFilePath: String? = null

    companion object {
        @JvmStatic
        val instance: ShareManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            ShareManager()
        }

        @JvmStatic
        fun getShareImpl(platform: SharePlatformType): AbsShare {
            return when (platform) {
                SharePlatformType.XHS -> XhsShareImpl()
                SharePlatformType.DouYin -> DouYinShareImpl()
                SharePlatformType.QQ -> QQShareImpl()
                SharePlatformType.WeChat -> WeChatShareImpl()
                SharePlatformType.Weibo -> WeiboShareImpl()
                SharePlatformType.Facebook -> FacebookShareImpl()
                SharePlatformType.Twitter -> TwitterShareImpl()
                SharePlatformType.Line -> LineShareImpl()
                SharePlatformType.TapTap -> TapTapShareImpl()
                SharePlatformType.TikTok -> TikTokShareImpl()
                SharePlatformType.Instagram -> InstagramShareImpl()
                SharePlatformType.KuaiShou -> KuaiShouShareImpl()
            }
        }
    }

    /**
     * Each path is handled on its own. A path is reset even when delete returns false; only a
     * thrown exception keeps it for a later attempt.
     */
    private fun clearInternalCacheImageData() {
        internalCacheImageDataFilePath?.let {
            try {
                val deleteResult = File(it).delete()
                XDLogger.i("clearInternalCacheImageData deleteResult : $deleteResult")
                internalCacheImageDataFilePath = null
            } catch (e: Exception) {
                XDLogger.w("clearInternalCacheImageData error : ${e.message}")
            }
        }

        internalCacheThumbDataFilePath?.let {
            try {
                val deleteResult = File(it).delete()
                XDLogger.i("clearInternalCacheThumbData deleteResult : $deleteResult")
                internalCacheThumbDataFilePath = null
            } catch (e: Exception) {
                XDLogger.w("clearInternalCacheThumbData error : ${e.message}")
            }
        }
    }

    private fun makeSureSDKCacheFileDeleted(context: Context) {
        BitmapUtil.deleteAllImageDataFiles(context)
    }

    /**
     * Files are kept only on Success with deleteCacheFile false. Cancel and Failed always clear
     * them, as does a call with no stored callback, since shouldClear stays true.
     */
    fun handleShareResult(shareResult: ShareResult) {
        var shouldClear = true
        shareCallback?.let {
            when (shareResult) {
                is ShareResult.Success -> {
                    XDLogger.i("ShareResult.Success")
                    it.onSuccess()
                    shouldClear = shareResult.deleteCacheFile
                }
                ShareResult.Cancel -> {
                    XDLogger.i("ShareResult.Cancel")
                    it.onCancel()
                }
                is ShareResult.Failed -> {
                    XDLogger.i("ShareResult.Failed(code=${shareResult.code}, message='${shareResult.message}')")
                    it.onFailed(shareResult.code, shareResult.message)
                }
            }
        }
        // Dropped even if it was already null, so a repeated result reaches no callback.
        shareCallback = null
        if (shouldClear) {
            clearInternalCacheImageData()
        }
    }

    fun share(activity: Activity?, shareParam: ISharePlatformParam, shareCallback: XDGShareCallback?) {
        // A null activity fails at once with code -1, and the callback is never stored.
        if (activity == null) {
            XDLogger.w("share error : activity is null")
            shareCallback?.onFailed(-1, "share param: activity can't be null")
            return
        }

        // Stored before the asynchronous save, so a save failure below can still reach the caller
        // through handleShareResult.
        this.shareCallback = shareCallback

        // 清除SDK内的分享缓存文件
        makeSureSDKCacheFileDeleted(activity)

        // 业务方是否传入图片数据
        if (shareParam is AbsShareParam<*, *>) {
            // Raw image bytes are used only when no imageUrl is given. The save reports back
            // through a lambda, and the launch happens inside it, so the method returns right
            // away.
            if (shareParam.imageUrl.isNullOrEmpty() && shareParam.imageData?.isNotEmpty() == true) {
                BitmapUtil.saveImageDataInCache(activity, shareParam.imageData) { path, error ->
                    if (error != null) {
                        XDLogger.w("shareByImageData error : ${error.message}")
                    }
                    // Without a saved path, the share fails with -1 and ShareActivity is never
                    // started.
                    if (path.isNullOrEmpty()) {
                        val msg = "image data save failed: ${error?.message ?: "unknown error"}"
                        handleShareResult(ShareResult.Failed(-1, msg))
                        return@saveImageDataInCache
                    }
                    internalCacheImageDataFilePath = path
                    // 启动ShareActivity进行分享,数据从ShareParam或者缓存内获取
                    ShareActivity.launchActivity(activity, shareParam)
                }
                return
            }

            // 微信网页分享时，若缩略图地址为空且传入了缩略图数据，则先缓存缩略图数据
            if (shareParam is WeChatShareParam
                && shareParam.getLinkThumbUri().isNullOrEmpty()
                && shareParam.getLinkThumbData()?.isNotEmpty() == true) {
                // Unlike the image case, a failed thumbnail save does not stop the share: the path
                // may be stored as null and the activity still launches.
                BitmapUtil.saveImageDataInCache(activity, shareParam.getLinkThumbData()) { path, error ->
                    if (error != null) {
                        XDLogger.w("share WeChat by linkThumbData error : ${error.message}")
                    }
                    internalCacheThumbDataFilePath = path
                    // 启动ShareActivity进行分享,数据从ShareParam或者缓存内获取
                    ShareActivity.launchActivity(activity, shareParam)
                }

                return
            }

            // QQ网页分享时，若缩略图地址为空且传入了缩略图数据，则先缓存缩略图数据
            if (shareParam is QQShareParam
                && shareParam.linkThumbUri.isNullOrEmpty()
                && shareParam.linkThumbData?.isNotEmpty() == true) {
                // Same flow as the WeChat thumbnail case: the share launches even if the save
                // produced no path.
                BitmapUtil.saveImageDataInCache(activity, shareParam.linkThumbData) { path, error ->
                    if (error != null) {
                        XDLogger.w("share QQ by linkThumbData error : ${error.message}")
                    }
                    internalCacheThumbDataFilePath = path
                    // 启动ShareActivity进行分享,数据从ShareParam或者缓存内获取
                    ShareActivity.launchActivity(activity, shareParam)
                }

                return
            }

            // 启动ShareActivity进行分享,数据从ShareParam内获取
            ShareActivity.launchActivity(activity, shareParam)
        }
    }
}
