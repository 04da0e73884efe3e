/*
 * Shares images and video to DouYin through its open SDK and reports the outcome to an
 * InternalCallback. checkValid sets up the SDK once, rejects empty parameters or a missing app,
 * creates openApi and registers a broadcast receiver. doShare then uses that openApi to build and
 * send the request. The answer returns from DouYinEntryActivity as a broadcast code, and every
 * outcome passes through sendResult, which clears the receiver, the pending handler task and the
 * resume-cancel flag.
 */
package com.xd.sdk.sharing.impl.douyin

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.bytedance.sdk.open.aweme.base.IMediaObject
import com.bytedance.sdk.open.aweme.base.ImageObject
import com.bytedance.sdk.open.aweme.base.MediaContent
import com.bytedance.sdk.open.aweme.base.MixObject
import com.bytedance.sdk.open.aweme.base.ShareParam
import com.bytedance.sdk.open.aweme.base.TitleObject
import com.bytedance.sdk.open.aweme.base.VideoObject
import com.bytedance.sdk.open.aweme.share.Share
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory
import com.bytedance.sdk.open.douyin.DouYinOpenConfig
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi
import com.xd.intl.common.utils.XDConfigManager
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.core.utils.SimpleLocalBroadcastManager
import com.xd.sdk.sharing.base.AbsShare
import com.xd.sdk.sharing.base.ISharePlatformParam
import com.xd.sdk.sharing.base.ShareResult
import com.xd.sdk.sharing.callback.InternalCallback
import com.xd.sdk.sharing.impl.ShareManager
import com.xd.sdk.sharing.util.ShareInternalUtility

class DouYinShareImpl : AbsShare() {

    /**
     * Created in checkValid and read by doShare and getShareMediaContent, so checkValid has to run
     * first.
     */
    private var openApi: DouYinOpenApi? = null

    /**
     * Main-thread handler used only for the delayed resume flag; sendResult removes all of its
     * pending work.
     */
    private val mHandler by lazy {
        Handler(Looper.getMainLooper())
    }

    override fun checkValid(
        activity: Activity,
        shareParam: ISharePlatformParam,
        callback: InternalCallback
    ): Boolean {
        // The app id from XDConfig is read only while the factory has no config yet, so later
        // calls reuse the first setup.
        if (DouYinOpenApiFactory.getConfig() == null) {
            val appId = XDConfigManager.getInstance().xdConfig?.douYinConfig?.appId
            if (appId.isNullOrEmpty()) {
                sendResult(
                    callback,
                    ShareResult.Failed(
                        -1,
                        "DouYin app_id not found, check XDConfig.json file"
                    )
                )
                return false
            }
            DouYinOpenApiFactory.init(DouYinOpenConfig(appId))
            if (EnvHelper.isLogDebuggable()) {
                DouYinOpenApiFactory.setDebuggable(true)
            }
        }
        // A DouYinShareParam needs at least one media source: an image URL, the image cached by
        // ShareManager, or a video URL. Other parameter types skip this check.
        if (shareParam is DouYinShareParam && shareParam.imageUrl.isNullOrEmpty() && ShareManager.instance.internalCacheImageDataFilePath.isNullOrEmpty() && shareParam.videoUrl.isNullOrEmpty()) {
            sendResult(
                callback,
                ShareResult.Failed(
                    -1,
                    "DouYin share param is empty"
                )
            )
            return false
        }

        openApi = DouYinOpenApiFactory.create(activity)
        if (openApi?.isAppInstalled == false) {
            sendResult(
                callback,
                ShareResult.Failed(
                    -3,
                    "DouYin is not installed"
                )
            )
            return false
        }
        // Maps the codes broadcast by DouYinEntryActivity: 0 becomes Success, -1 becomes Cancel,
        // and -2 becomes Failed with code -4, carrying errorCode, errorMsg and extras from the
        // map. Any other code is ignored and leaves the receiver registered.
        SimpleLocalBroadcastManager.getBroadCastManager(DouYinEntryActivity.DOU_YIN_SHARE_BROADCAST_NAME)
            .registerReceiver { code, map ->
                when (code) {
                    0 -> {
                        sendResult(callback, ShareResult.Success())
                    }
                    -1 -> {
                        sendResult(callback, ShareResult.Cancel)
                    }
                    -2 -> {
                        sendResult(
                            callback,
                            ShareResult.Failed(
                                -4,
                                "DouYin share failed, code: ${map?.get("errorCode")}, msg: ${map?.get("errorMsg")}, extras: ${map?.get("extras")}"
                            )
                        )
                    }
                }
            }
        return true
    }

    override fun doShare(
        activity: Activity,
        shareParam: ISharePlatformParam,
        callback: InternalCallback
    ) {
        // Smart-casts shareParam for the rest of the method; a different parameter type throws
        // ClassCastException here.
        shareParam as DouYinShareParam
        val req = Share.Request().apply {
            mMediaContent = MediaContent().apply {
                mMediaObject = getShareMediaContent(activity, shareParam)
            }
            // Gives the SDK DouYinEntryActivity's canonical class name as the local entry, the
            // activity that turns the response into a broadcast.
            callerLocalEntry = DouYinEntryActivity::class.java.canonicalName
            // A title is attached, and newShare is set, only for non-empty contentText; null or
            // empty text sends the media alone.
            if (shareParam.contentText?.isNotEmpty() == true) {
                newShare = true
                this.shareParam = ShareParam().apply {
                    titleObject = TitleObject().apply {
                        title = shareParam.contentText
                    }
                }
            }
        }
        val flag = openApi?.share(req)
        if (flag == false) {
            sendResult(
                callback,
                ShareResult.Failed(
                    -4,
                    "DouYin share failed, code: -4, msg: DouYin internal error"
                )
            )
        } else {
            //延迟标记在 onResume 时取消分享
            mHandler.postDelayed({
                // If a result arrives within 200 ms, sendResult removes this task and the flag is
                // never raised; a later result resets the flag to false.
                ShareManager.instance.shouldCancelShareOnResume = true
            }, 200)
        }
    }

    /**
     * Results arrive through the broadcast from DouYinEntryActivity rather than here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

    }

    /**
     * Converts a media path to a URI string through ShareInternalUtility and grants read access on
     * each URI it produces to both DouYin package names. When no URI comes back, the original
     * string is returned, which is null when mediaUrl is null.
     */
    private fun getMediaUriString(activity: Activity, mediaUrl: String?): String? {
        val uri = ShareInternalUtility.getMediaUri(activity, mediaUrl) {
            activity.grantUriPermission(
                "com.ss.android.ugc.aweme",
                it,
                Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
            activity.grantUriPermission(
                "com.ss.android.ugc.aweme.lite",
                it,
                Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
        }
        return uri?.toString() ?: mediaUrl
    }

    private fun getShareMediaContent(
        activity: Activity,
        shareParam: DouYinShareParam
    ): IMediaObject? {
        // With mix share support, all media go into one MixObject that holds at most two paths:
        // first the image (imageUrl, else the cached image), then the video. For example, no
        // imageUrl with a cached image and a video gives two URI strings.
        if (openApi?.isAppSupportMixShare == true) {
            return MixObject().apply {
                val resultMediaList = ArrayList<String>(2)
                if (shareParam.imageUrl.isNullOrEmpty()) {
                    val internalCacheImageDataFilePath = getMediaUriString(
                        activity,
                        ShareManager.instance.internalCacheImageDataFilePath
                    )
                    if (!internalCacheImageDataFilePath.isNullOrEmpty() && internalCacheImageDataFilePath.isNotEmpty()) {
                        resultMediaList.add(internalCacheImageDataFilePath)
                    }
                } else {
                    getMediaUriString(activity, shareParam.imageUrl?.toString())?.let {
                        resultMediaList.add(it)
                    }
                }
                getMediaUriString(activity, shareParam.videoUrl)?.let {
                    resultMediaList.add(it)
                }
                mMediaPaths = resultMediaList
            }
        } else if (!shareParam.videoUrl.isNullOrEmpty()) {
            // Without mix share, only one medium is sent, tried in the order video, image URL,
            // cached image. The first two are passed as given, with no URI conversion or
            // permission grant.
            return VideoObject().apply {
                mVideoPaths = arrayListOf(shareParam.videoUrl)
            }
        } else if (!shareParam.imageUrl.isNullOrEmpty()) {
            return ImageObject().apply {
                mImagePaths = arrayListOf(shareParam.imageUrl)
            }
        } else if (!ShareManager.instance.internalCacheImageDataFilePath.isNullOrEmpty()) {
            return ImageObject().apply {
                mImagePaths = getMediaUriString(
                    activity,
                    ShareManager.instance.internalCacheImageDataFilePath
                )?.let { arrayListOf(it) }
            }
        }
        return null
    }

    private fun sendResult(callback: InternalCallback, result: ShareResult) {
        // Cancels the pending flag task first so that it cannot fire after the result is reported.
        mHandler.removeCallbacksAndMessages(null)
        callback.onShareResult(result)
        // Dropping the manager makes the receiver from checkValid serve only this share; the
        // resume-cancel flag is then cleared.
        SimpleLocalBroadcastManager.getBroadCastManager(DouYinEntryActivity.DOU_YIN_SHARE_BROADCAST_NAME)
            .unRegisterReceiver()
        SimpleLocalBroadcastManager.removeBroadCastManager(DouYinEntryActivity.DOU_YIN_SHARE_BROADCAST_NAME)
        ShareManager.instance.shouldCancelShareOnResume = false
    }
}
