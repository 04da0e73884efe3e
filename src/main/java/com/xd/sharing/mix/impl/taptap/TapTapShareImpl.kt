/*
 * Checks that a TapTap share request is complete, then passes it to TapTapShareBuilder and reports
 * the outcome through the InternalCallback. checkValid is expected to run before doShare, because
 * doShare casts the param without checking its type and assumes the needed fields exist. Both
 * methods read the image path cached in ShareManager as a fallback when no image URL is given.
 */
package com.xd.sharing.mix.impl.taptap

import android.app.Activity
import android.content.Intent
import android.net.Uri

import com.taptapshare.TapTapShareBuilder
import com.xd.sdk.sharing.base.AbsShare
import com.xd.sdk.sharing.base.ISharePlatformParam
import com.xd.sdk.sharing.base.ShareResult
import com.xd.sdk.sharing.callback.InternalCallback
import com.xd.sharing.mix.impl.ShareManager
import com.xd.sharing.mix.util.ShareInternalUtility

class TapTapShareImpl : AbsShare() {

    private fun sendResult(callback: InternalCallback?, result: ShareResult) {
        callback?.onShareResult(result)
    }

    /**
     * Params that are not TapTapShareParam pass unchecked. A TapTap param fails with code -1 if
     * appId is empty, or if it has no image source and also no title or content text.
     */
    override fun checkValid(activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback): Boolean {
        if (shareParam is TapTapShareParam) {
            if (shareParam.appId.isNullOrEmpty()) {
                sendResult(callback, ShareResult.Failed(-1, "TapTap app id not set"))
                return false
            }
            // Example: with no imageUrl, no cached path and title "Hi", the inner check is skipped
            // and validation passes with no image.
            if (shareParam.imageUrl.isNullOrEmpty() && ShareManager.instance.internalCacheImageDataFilePath.isNullOrEmpty()) {
                if (shareParam.title.isNullOrEmpty() && shareParam.contentText.isNullOrEmpty()) {
                    sendResult(callback, ShareResult.Failed(-1, "TapTap share param is empty"))
                    return false
                }
            }
        }
        return true
    }

    override fun doShare(activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback) {
        // Throws ClassCastException if the param is not a TapTapShareParam.
        val param = shareParam as TapTapShareParam
        val images = ArrayList<Uri>(1)
        // imageUrl wins over the cached path, so at most one image is attached. A null Uri is
        // dropped, which leaves the list empty rather than failing the share.
        if (!param.imageUrl.isNullOrEmpty()) {
            val uri = ShareInternalUtility.getMediaUri(activity, param.imageUrl)
            if (uri != null) {
                images.add(uri)
            }
        } else if (!ShareManager.instance.internalCacheImageDataFilePath.isNullOrEmpty()) {
            val uri = ShareInternalUtility.getMediaUri(activity, ShareManager.instance.internalCacheImageDataFilePath)
            if (uri != null) {
                images.add(uri)
            }
        }
        // Null fields are sent as empty strings.
        val builder = TapTapShareBuilder()
                .addTitle(param.title ?: "")
                .addContents(param.contentText ?: "")
                .addHashtagIds(param.hashtagIds ?: "")
                .addAppId(param.appId ?: "")
                .addGroupLabelId(param.groupLabelId ?: "")
                .addFooterImageUrls(images)
        // failUrl is only set when it is non-empty.
        if (!param.failUrl.isNullOrEmpty()) {
            builder.addFailUrl(param.failUrl)
        }
        val result = builder.build().share(activity)
        // Maps the builder's return code to ShareResult. -2 becomes -4 (outdated), -1 becomes -3
        // (not installed), 0 is success, and any other code also becomes -4.
        when (result) {
            -2 -> sendResult(callback, ShareResult.Failed(-4, "TapTap version outdated"))
            -1 -> sendResult(callback, ShareResult.Failed(-3, "TapTap is not installed"))
            0 -> sendResult(callback, ShareResult.Success(false))
            else -> sendResult(callback, ShareResult.Failed(-4, "TapTap share failed"))
        }
    }

    /**
     * Left empty, since the outcome comes from share's return value and not from an activity
     * result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }
}
