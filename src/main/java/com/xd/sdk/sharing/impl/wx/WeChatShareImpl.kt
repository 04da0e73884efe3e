/*
 * Shares content to WeChat through the Tencent open SDK, with the outcome delivered by a local
 * broadcast rather than an activity result. checkValid checks the configured app id and the
 * WeChatShareParam, then creates and registers the API object. It also confirms WeChat is
 * installed and registers a receiver that turns broadcast message types into results. doShare
 * builds one message and sends it to a chat or the timeline, preferring an image path, then cached
 * image data, then a web page link, then plain text. sendResult reports the outcome and clears the
 * shared state: the API object, the broadcast receiver and ShareManager's cancel-on-resume flag.
 */
package com.xd.sdk.sharing.impl.wx

import android.app.Activity
import android.content.Intent
import android.webkit.URLUtil
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.xd.sdk.common.utils.BitmapUtil
import com.xd.intl.common.utils.XDConfigManager
import com.xd.sdk.core.utils.SimpleLocalBroadcastManager
import com.xd.sdk.sharing.base.AbsShare
import com.xd.sdk.sharing.base.ISharePlatformParam
import com.xd.sdk.sharing.base.ShareResult
import com.xd.sdk.sharing.callback.InternalCallback
import com.xd.sdk.sharing.impl.ShareManager
import com.xd.sdk.sharing.util.ShareInternalUtility

internal class WeChatShareImpl : AbsShare() {
    companion object {
        /**
         * Key for the local broadcast manager used in checkValid and sendResult; registration and
         * removal must use the same name.
         */
        const val WECHAT_SHARE_BROADCAST_NAME = "broadcast_wechat_share"
    }

    /**
     * Created in checkValid and used by sendWeChatShareRequest; set to null after any result, so a
     * send without a prior checkValid does nothing because of the safe call.
     */
    private var wxApi: IWXAPI? = null

    private fun checkVersionValid(): Boolean {
        // A null API object counts as valid; otherwise the installed app's supported API value
        // must reach the fixed minimum.
        return wxApi == null
            || wxApi!!.wxAppSupportAPI >= 654314752
    }

    private fun sendResult(callback: InternalCallback, result: ShareResult) {
        callback.onShareResult(result)
        wxApi = null
        // Unregisters and removes the receiver, so a later share registers a fresh one bound to
        // its own callback.
        SimpleLocalBroadcastManager.getBroadCastManager(WECHAT_SHARE_BROADCAST_NAME)
            .unRegisterReceiver()
        SimpleLocalBroadcastManager.removeBroadCastManager(WECHAT_SHARE_BROADCAST_NAME)
        // Reset once an outcome is known; sendWeChatShareRequest sets it after each send.
        ShareManager.instance.shouldCancelShareOnResume = false
    }

    /**
     * 分享
     * @param message 消息
     * @param sceneType 0 分享给好友 1 分享到朋友圈
     */
    private fun sendWeChatShareRequest(message: WXMediaMessage, sceneType: Int) {
        val req = SendMessageToWX.Req()
        // The current time in milliseconds, as a string, serves as the transaction id, so requests
        // sent in different milliseconds get distinct ids.
        req.transaction = System.currentTimeMillis().toString()
        // Only TIMELINE selects the timeline. Any other value, including SESSION, sends to a chat.
        req.scene = if (sceneType == WeChatShareParam.WeChatScene.TIMELINE) SendMessageToWX.Req.WXSceneTimeline else SendMessageToWX.Req.WXSceneSession
        req.message = message
        wxApi?.sendReq(req)
        // Set only after the request has been handed to the API object; sendResult clears it when
        // the broadcast reports an outcome.
        ShareManager.instance.shouldCancelShareOnResume = true
    }

    private fun setupThumbData(path: String?, message: WXMediaMessage) {
        try {
            // The bitmap is recycled after being passed to setThumbImage; a null bitmap or any
            // exception leaves the message without a thumbnail, and the share still proceeds.
            BitmapUtil.getThumbBitmap(path)?.let {
                message.setThumbImage(it)
                if (!it.isRecycled) {
                    it.recycle()
                }
            }
        } catch (e: Exception) {
            /* exception safe */
        }
    }

    override fun checkValid(activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback): Boolean {
        val appId = XDConfigManager.getInstance().xdConfig?.weChatConfig?.appId
        if (appId.isNullOrEmpty()) {
            sendResult(callback, ShareResult.Failed(-1, "WeChat app_id not found, check XDConfig.json file"))
            return false
        }
        if (shareParam is WeChatShareParam) {
            if (shareParam.imageUrl.isNullOrEmpty()
                && ShareManager.instance.internalCacheImageDataFilePath.isNullOrEmpty()
                && shareParam.getLinkUrl().isNullOrEmpty()
                && shareParam.contentText.isNullOrEmpty()) {
                sendResult(callback, ShareResult.Failed(-1, "WeChat share param is empty"))
                return false
            }

            // 微信分享不支持网络图片url
            if (URLUtil.isNetworkUrl(shareParam.imageUrl)) {
                sendResult(callback, ShareResult.Failed(-1, "WeChat share not support network image"))
                return false
            }

            // 如果是分享链接，必须有linkTitle
            if (!shareParam.getLinkUrl().isNullOrEmpty() && shareParam.getLinkTitle().isNullOrEmpty()) {
                sendResult(callback, ShareResult.Failed(-1, "WeChat link title is empty"))
                return false
            }
        }

        // Runs only after all parameter checks have passed, so a rejected share never creates the
        // API object.
        wxApi = WXAPIFactory.createWXAPI(activity, appId)
        wxApi?.registerApp(appId)
        // A null API object compares as null rather than false, so it skips this rejection.
        if (wxApi?.isWXAppInstalled == false) {
            sendResult(callback, ShareResult.Failed(-3, "WeChat is not installed"))
            return false
        }

        // Message types 0, -1 and -2 map to success, cancel and failure; any other type is ignored
        // and leaves the receiver registered.
        SimpleLocalBroadcastManager.getBroadCastManager(WECHAT_SHARE_BROADCAST_NAME)
            .registerReceiver { message_type, extras ->
                when (message_type) {
                    0 -> {
                        sendResult(callback, ShareResult.Success())
                    }
                    -1 -> {
                        sendResult(callback, ShareResult.Cancel)
                    }
                    -2 -> {
                        // errorCode and errorMsg come from the broadcast extras; when they are
                        // absent, the failure text shows null in their place.
                        val errorCode = extras?.get("errorCode")
                        val errorMsg = extras?.get("errorMsg")
                        sendResult(callback, ShareResult.Failed(-4, "WeChat share failed, code: $errorCode, msg: $errorMsg"))
                    }
                }
            }

        return true
    }

    override fun doShare(activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback) {
        shareParam as WeChatShareParam

        if (!shareParam.imageUrl.isNullOrEmpty()) {
            var localUri: String? = null
            ShareInternalUtility.getMediaUri(activity, shareParam.imageUrl) {
                // 需要授予微信读取权限, 否则取不到图片
                activity.grantUriPermission("com.tencent.mm", it, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }.let {
                // The elvis return@let leaves only the lambda, so localUri stays null when
                // getMediaUri yields no URI, and the check below reports that as a failure.
                localUri = it?.toString() ?: return@let
            }
            if (localUri == null) {
                sendResult(callback, ShareResult.Failed(-1, "WeChat share image url is invalid"))
                return
            }
            val message = WXMediaMessage()
            message.description = shareParam.contentText.orEmpty()
            val imageObject = WXImageObject()
            imageObject.setImagePath(localUri)
            message.mediaObject = imageObject
            sendWeChatShareRequest(message, shareParam.getSceneType())
        } else if (!ShareManager.instance.internalCacheImageDataFilePath.isNullOrEmpty()) {
            var localUri: String? = null
            ShareInternalUtility.getMediaUri(activity, ShareManager.instance.internalCacheImageDataFilePath) {
                // 需要授予微信读取权限, 否则取不到图片
                activity.grantUriPermission("com.tencent.mm", it, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }.let {
                localUri = it?.toString() ?: return@let
            }
            if (localUri == null) {
                sendResult(callback, ShareResult.Failed(-1, "WeChat share image data is invalid"))
                return
            }
            val message = WXMediaMessage()
            message.description = shareParam.contentText.orEmpty()
            val imageObject = WXImageObject()
            imageObject.setImagePath(localUri)
            message.mediaObject = imageObject
            sendWeChatShareRequest(message, shareParam.getSceneType())
        } else if (!shareParam.getLinkUrl().isNullOrEmpty()) {
            val message = WXMediaMessage()
            // An explicit thumbnail path wins over the cached thumb data path; with neither set,
            // the link is sent without a thumbnail.
            if (!shareParam.getLinkThumbUri().isNullOrEmpty()) {
                setupThumbData(shareParam.getLinkThumbUri(), message)
            } else if (!ShareManager.instance.internalCacheThumbDataFilePath.isNullOrEmpty()) {
                setupThumbData(ShareManager.instance.internalCacheThumbDataFilePath, message)
            }
            message.title = shareParam.getLinkTitle().orEmpty()
            message.description = shareParam.getLinkSummary().orEmpty()
            val webpageObject = WXWebpageObject()
            webpageObject.webpageUrl = shareParam.getLinkUrl()
            message.mediaObject = webpageObject
            sendWeChatShareRequest(message, shareParam.getSceneType())
        } else {
            // text format
            val message = WXMediaMessage()
            // Reached only when there is no image, cached image or link, so for a WeChatShareParam
            // checkValid has already ensured that contentText is non-empty.
            message.description = shareParam.contentText.orEmpty()
            val textObject = WXTextObject()
            textObject.text = shareParam.contentText
            message.mediaObject = textObject
            sendWeChatShareRequest(message, shareParam.getSceneType())
        }
    }

    /**
     * Empty because the WeChat outcome arrives through the broadcast receiver registered in
     * checkValid.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }
}
