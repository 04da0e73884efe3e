/*
 * Starts and finishes a share through one shared instance. share() checks the activity, stores the
 * callback and deletes leftover cached images. When no URL or URI is given, it writes raw image or
 * thumbnail bytes to a cache file, then launches ShareActivity with the params. The platform
 * implementations come from getShareImpl and report back through handleShareResult. That method
 * passes the result to the stored callback, clears it and removes the tracked cache files. The two
 * path fields link the save callbacks in share() to the cleanup in handleShareResult.
 */
package com.xd.sharing.mix.impl

import android.app.Activity
import android.content.Context
import com.xd.sdk.common.utils.BitmapUtil
import com.xd.intl.common.utils.XDLogger
import com.xd.sdk.sharing.base.AbsShare
import com.xd.sharing.mix.base.AbsShareParam
import com.xd.sdk.sharing.base.ISharePlatformParam
import com.xd.sdk.sharing.base.SharePlatformType
import com.xd.sdk.sharing.base.ShareResult
import com.xd.sdk.sharing.callback.XDGShareCallback
import com.xd.sdk.sharing.impl.douyin.DouYinShareImpl
import com.xd.sharing.mix.impl.facebook.FacebookShareImpl
import com.xd.sharing.mix.impl.ins.InstagramShareImpl
import com.xd.sharing.mix.impl.kwai.KuaiShouShareImpl
import com.xd.sdk.sharing.impl.line.LineShareImpl
import com.xd.sdk.sharing.impl.qq.QQShareImpl
import com.xd.sharing.mix.impl.qq.QQShareParam
import com.xd.sharing.mix.impl.sina.WeiboShareImpl
import com.xd.sharing.mix.impl.taptap.TapTapShareImpl
import com.xd.sdk.sharing.impl.tiktok.TikTokShareImpl
import com.xd.sharing.mix.impl.twitter.TwitterShareImpl
import com.xd.sdk.sharing.impl.wx.WeChatShareImpl
import com.xd.sharing.mix.impl.wx.WeChatShareParam
import com.xd.sdk.sharing.impl.xhs.XhsShareImpl
import java.io.File

/**
 * 分享管理器
 *
 */
class ShareManager {

    /**
     * Only the current share's callback is held here. A new share() overwrites it, and
     * handleShareResult nulls it after one delivery.
     */
    private var shareCallback: XDGShareCallback? = null

    /**
     * Set from the save callback when imageData is written to cache, and reset to null by
     * clearInternalCacheImageData once deletion does not throw.
     */
    var internalCacheImageDataFilePath: String? = null
    /**
     * Set from the WeChat or QQ thumbnail save callback to whatever path that callback returns.
     */
    var internalCacheThumbDataFilePath: String? = null

    /**
     * 是否在返回分享界面后直接取消分享
     */
    var shouldCancelShareOnResume = false

    companion object {

        /**
         * SYNCHRONIZED lazy creates exactly one ShareManager, even if several threads touch it
         * first at the same time.
         */
        @JvmStatic
        val instance: ShareManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            ShareManager()
        }

        @JvmStatic
        fun getShareImpl(platform: SharePlatformType): AbsShare {
            return when (platform) {
                SharePlatformType.Facebook -> FacebookShareImpl()
                SharePlatformType.Twitter -> TwitterShareImpl()
                SharePlatformType.WeChat -> WeChatShareImpl()
                SharePlatformType.QQ -> QQShareImpl()
                SharePlatformType.Weibo -> WeiboShareImpl()
                SharePlatformType.Line -> LineShareImpl()
                SharePlatformType.TapTap -> TapTapShareImpl()
                SharePlatformType.DouYin -> DouYinShareImpl()
                SharePlatformType.XHS -> XhsShareImpl()
                SharePlatformType.Instagram -> InstagramShareImpl()
                SharePlatformType.TikTok -> TikTokShareImpl()
                SharePlatformType.KuaiShou -> KuaiShouShareImpl()
            }
        }
    }

    /**
     * sdk内部缓存的图片文件可能有多个，需要统一删除（如：图片分享的图片文件，分享的缩略图文件等）
     */
    private fun clearInternalCacheImageData() {
        // A path is reset only when File.delete() does not throw. A false delete result is just
        // logged, and the path is still set to null.
        internalCacheImageDataFilePath?.let { filePath ->
            try {
                val deleteResult = File(filePath).delete()
                XDLogger.i("clearInternalCacheImageData deleteResult : $deleteResult")
                internalCacheImageDataFilePath = null
            } catch (e: Exception) {
                XDLogger.w("clearInternalCacheImageData error : ${e.message}")
            }
        }
        internalCacheThumbDataFilePath?.let { filePath ->
            try {
                val deleteResult = File(filePath).delete()
                XDLogger.i("clearInternalCacheThumbData deleteResult : $deleteResult")
                internalCacheThumbDataFilePath = null
            } catch (e: Exception) {
                XDLogger.w("clearInternalCacheThumbData error : ${e.message}")
            }
        }
    }

    /**
     * 保险起见，删除所有缓存的图片
     */
    private fun makeSureSDKCacheFileDeleted(context: Context) {
        // Removes every image data file BitmapUtil keeps for this context, not just the two
        // tracked paths, so files left by an earlier share that never reported a result are also
        // removed.
        BitmapUtil.deleteAllImageDataFiles(context)
    }

    /**
     * 接收各分享渠道的分享结果，做NPE安全处理后返回给客户端
     */
    fun handleShareResult(shareResult: ShareResult) {
        // Cancel and Failed always delete the tracked files. Only a Success whose deleteCacheFile
        // is false keeps them.
        var shouldDeleteCacheFile = true
        shareCallback?.let {
            when (shareResult) {
                is ShareResult.Success -> {
                    XDLogger.i("ShareResult.Success")
                    it.onSuccess()
                    shouldDeleteCacheFile = shareResult.deleteCacheFile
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
        // Cleared even when no callback was present, so a second result for the same share reaches
        // nobody.
        shareCallback = null
        if (shouldDeleteCacheFile) clearInternalCacheImageData()
    }

    /**
     * 分享入口
     */
    fun share(activity: Activity?, shareParam: ISharePlatformParam, callback: XDGShareCallback?) {
        // A null activity fails straight to the given callback with code -1. It does not store the
        // callback or touch the cache.
        if (activity == null) {
            XDLogger.w("share error : activity is null")
            callback?.onFailed(-1, "share param: activity can't be null")
            return
        }
        shareCallback = callback
        // 清理其他地方可能因为异常导致未删除的缓存图片
        makeSureSDKCacheFileDeleted(activity)
        // Params that are not AbsShareParam match no branch, so share() returns without launching
        // or calling back.
        when (shareParam) {
            is AbsShareParam<*, *> -> {
                // A non-empty imageUrl wins over bytes. For example, imageUrl null with a 10-byte
                // imageData saves a file first, while any imageUrl skips saving. Empty byte data
                // is treated like no data.
                if (shareParam.imageUrl.isNullOrEmpty() && shareParam.imageData != null && shareParam.imageData?.isNotEmpty() == true) {
                    // 传递了本地图片的数据则先保存到临时文件
                    BitmapUtil.saveImageDataInCache(
                        activity,
                        shareParam.imageData
                    ) { imageDataFilePath, saveImageException ->
                        if (saveImageException != null) XDLogger.w("shareByImageData error : ${saveImageException.message}")
                        // A null or empty path ends the share as Failed through handleShareResult,
                        // which calls the stored callback and clears it. ShareActivity is not
                        // started.
                        if (imageDataFilePath.isNullOrEmpty()) {
                            handleShareResult(ShareResult.Failed(-1, "image data save failed: ${saveImageException?.message ?: "unknown error"}"))
                        } else {
                            internalCacheImageDataFilePath = imageDataFilePath
                            ShareActivity.launchActivity(activity, shareParam)
                        }
                    }
                    // The launch happens later in the save callback, and returning here also skips
                    // the thumbnail branches, so an image-data share never caches linkThumbData.
                    return
                }
                if (shareParam is WeChatShareParam) {
                    if (shareParam.linkThumbUri.isNullOrEmpty() && shareParam.linkThumbData != null && shareParam.linkThumbData?.isNotEmpty() == true) {
                        // 将缩略图 byte[] 数据先保存到临时文件
                        BitmapUtil.saveImageDataInCache(
                            activity,
                            shareParam.linkThumbData
                        ) { imageDataFilePath, saveImageException ->
                            if (saveImageException != null) XDLogger.w("share WeChat by linkThumbData error : ${saveImageException.message}")
                            // The share goes ahead even when saving failed, with the stored path
                            // then null or empty.
                            internalCacheThumbDataFilePath = imageDataFilePath
                            // 保存缩略图完成执行分享
                            ShareActivity.launchActivity(activity, shareParam)
                        }
                        // Returning prevents a second launch, because the save callback already
                        // starts ShareActivity.
                        return
                    }
                }else if(shareParam is QQShareParam) {
                    // Same rule as for WeChat: bytes are saved only when linkThumbUri is null or
                    // empty and linkThumbData holds at least one byte.
                    if (shareParam.linkThumbUri.isNullOrEmpty() && shareParam.linkThumbData != null && shareParam.linkThumbData?.isNotEmpty() == true) {
                        // 将缩略图 byte[] 数据转存为本地文件
                        BitmapUtil.saveImageDataInCache(
                            activity,
                            shareParam.linkThumbData
                        ) { imageDataFilePath, saveImageException ->
                            if (saveImageException != null) XDLogger.w("share QQ by linkThumbData error : ${saveImageException.message}")
                            // As with WeChat, this path is stored and the share launched whether
                            // or not the save succeeded.
                            internalCacheThumbDataFilePath = imageDataFilePath
                            // 保存缩略图完成执行分享
                            ShareActivity.launchActivity(activity, shareParam)
                        }
                        return
                    }
                }
                // Reached when no bytes had to be saved, so the activity starts synchronously with
                // the params unchanged.
                ShareActivity.launchActivity(activity, shareParam)
            }
        }
    }
}
