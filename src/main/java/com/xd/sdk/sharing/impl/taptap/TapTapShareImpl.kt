/*
 * Shares content to TapTap by turning a TapTapShareParam into ShareOptions and handing them to
 * TapSDKWrapper.share, whose return code is mapped straight to a ShareResult. checkValid is the
 * gate before doShare: it reports any failure through the same callback and returns false. doShare
 * picks one image, either the param's imageUrl or ShareManager's cached image file, and sends the
 * result before returning, so onActivityResult has nothing to handle.
 */
package com.xd.sdk.sharing.impl.taptap

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.xd.sdk.sharing.base.AbsShare
import com.xd.sdk.sharing.base.ISharePlatformParam
import com.xd.sdk.sharing.base.ShareResult
import com.xd.sdk.sharing.callback.InternalCallback
import com.xd.sdk.sharing.impl.ShareManager
import com.xd.sdk.sharing.util.ShareInternalUtility
import com.xd.sdk.taptap.wrapper.TapSDKWrapper
import com.xd.sdk.taptap.wrapper.model.ShareOptions
import com.xd.sdk.taptap.wrapper.model.ShareResultCode

class TapTapShareImpl : AbsShare() {

    override fun doShare(activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback) {
        // The cast lets later lines read TapTap fields; a param of any other type makes it throw
        // ClassCastException.
        shareParam as TapTapShareParam
        
        // Holds at most one URI and is passed on even when empty, giving a text-only share.
        val imageUris = ArrayList<Uri>(1)
        // Prefer the explicit image, otherwise fall back to the cached image data file
        if (shareParam.imageUrl.isNullOrEmpty()) {
            val cacheImageFilePath = ShareManager.instance.internalCacheImageDataFilePath
            if (cacheImageFilePath.isNullOrEmpty().not()) {
                val uri = ShareInternalUtility.getMediaUri(activity, ShareManager.instance.internalCacheImageDataFilePath)
                // getMediaUri can return null for a path it cannot resolve; the image is then left
                // out and sharing still goes ahead.
                if (uri != null) {
                    imageUris.add(uri)
                }
            }
        } else {
            val uri = ShareInternalUtility.getMediaUri(activity, shareParam.imageUrl)
            if (uri != null) {
                imageUris.add(uri)
            }
        }
        
        // Null text fields become empty strings, while failUrl is passed through as it is and the
        // fourth argument is always null.
        val shareOptions = ShareOptions(shareParam.title ?: "", shareParam.contentText ?: "",
                shareParam.hashtagIds ?: "", null, shareParam.groupLabelId ?: "",
                imageUris, shareParam.failUrl)
        // The when covers all four codes; Unsupported and Unknown both give -4 and differ only in
        // message, while NotInstalled gives -3.
        val result = when (TapSDKWrapper.share(activity, shareOptions)) {
            ShareResultCode.Success -> ShareResult.Success(false)
            ShareResultCode.Unsupported -> ShareResult.Failed(-4, "TapTap version outdated")
            ShareResultCode.Unknown -> ShareResult.Failed(-4, "TapTap share failed")
            ShareResultCode.NotInstalled -> ShareResult.Failed(-3, "TapTap is not installed")
        }
        sendResult(callback, result)
    }
    
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // do nothing
    }
    
    /**
     * Only a TapTapShareParam is checked; any other param type passes. Example: imageUrl empty, no
     * cached file, title "Hi" passes, but the same with a null title and null contentText fails
     * with "share param is empty".
     */
    override fun checkValid(activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback): Boolean {
        if (shareParam is TapTapShareParam) {
            if (shareParam.appId.isNullOrEmpty()) {
                sendResult(callback, ShareResult.Failed(-1, "TapTap app id not set"))
                return false
            }
            if (shareParam.imageUrl.isNullOrEmpty() && ShareManager.instance.internalCacheImageDataFilePath.isNullOrEmpty()
                    && shareParam.title.isNullOrEmpty() && shareParam.contentText.isNullOrEmpty()) {
                sendResult(callback, ShareResult.Failed(-1, "TapTap share param is empty"))
                return false
            }
        }
        return true
    }
    
    /**
     * With a null callback the result is dropped without notice.
     */
    private fun sendResult(callback: InternalCallback?, result: ShareResult) {
        if (callback != null) {
            callback.onShareResult(result)
        }
    }
}
