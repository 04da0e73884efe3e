/*
 * Shares to the LINE app by starting an ACTION_SEND chooser limited to the LINE package.
 * checkValid runs first: it rejects empty params and a missing app, and on success keeps the
 * callback in a field. doShare then sends an image from imageUrl, else from ShareManager's cached
 * image file path, else text built from contentText and linkUrl. The stored callback is completed
 * in onActivityResult, and sendResult clears it after each report.
 */
package com.xd.sdk.sharing.impl.line

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.sharing.base.AbsShare
import com.xd.sdk.sharing.base.ISharePlatformParam
import com.xd.sdk.sharing.base.ShareResult
import com.xd.sdk.sharing.callback.InternalCallback
import com.xd.sdk.sharing.impl.ShareManager
import com.xd.sdk.sharing.util.ShareInternalUtility

class LineShareImpl : AbsShare() {

    /**
     * Set only when checkValid passes and cleared by sendResult, so a report after the first one
     * finds it null.
     */
    private var callback: InternalCallback? = null

    private fun isLINEAppInstalled(context: Context): Boolean {
        var appInstalled = false
        try {
            // getPackageInfo throws when the package is absent, and the catch turns that into
            // false.
            val info = context.packageManager.getPackageInfo(LINE_PACKAGE_NAME, 0)
            if (info != null) {
                appInstalled = true
            }
        } catch (e: Exception) {
            // Package not found: LINE is not installed
        }
        return appInstalled
    }

    override fun checkValid(activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback): Boolean {
        if (shareParam is LineShareParam) {
            // Fails with -1 only when all four sources are empty. Params of another type skip this
            // check, and doShare's cast fails for them instead.
            if (shareParam.imageUrl.isNullOrEmpty() &&
                ShareManager.instance.internalCacheImageDataFilePath.isNullOrEmpty() &&
                shareParam.linkUrl.isNullOrEmpty() &&
                shareParam.contentText.isNullOrEmpty()
            ) {
                sendResult(callback, ShareResult.Failed(-1, "Line share param is empty"))
                return false
            }
        }
        // Code -3 keeps a missing app apart from empty input, which uses -1.
        if (!isLINEAppInstalled(activity)) {
            sendResult(callback, ShareResult.Failed(-3, "Line is not installed"))
            return false
        }
        this.callback = callback
        return true
    }

    private fun sendResult(callback: InternalCallback?, result: ShareResult) {
        callback?.onShareResult(result)
        this.callback = null
    }

    override fun doShare(activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback) {
        try {
            shareParam as LineShareParam
            // Precedence: imageUrl first, then the cached image file, then text. Once an image is
            // sent, contentText and linkUrl are not sent.
            if (!shareParam.imageUrl.isNullOrEmpty()) {
                val uri = ShareInternalUtility.getMediaUri(activity, shareParam.imageUrl!!)
                // A non-empty path that getMediaUri cannot resolve fails with -1 and does not fall
                // through to the next source.
                if (uri == null) {
                    sendResult(callback, ShareResult.Failed(-1, "Line share failed, imageUrl is invalid"))
                } else {
                    shareLINEImage(activity, uri)
                }
                return
            }

            if (!ShareManager.instance.internalCacheImageDataFilePath.isNullOrEmpty()) {
                val uri = ShareInternalUtility.getMediaUri(
                    activity,
                    ShareManager.instance.internalCacheImageDataFilePath!!
                )
                if (uri == null) {
                    sendResult(callback, ShareResult.Failed(-1, "Line share failed, imageData is invalid"))
                } else {
                    shareLINEImage(activity, uri)
                }
                return
            }

            if (shareParam.linkUrl.isNullOrEmpty() && shareParam.contentText.isNullOrEmpty()) {
                sendResult(
                    callback, ShareResult.Failed(
                        -1,
                        "Line share failed, imageUrl and imageData and linkUrl and content can not be null at the same time"
                    )
                )
                return
            }

            // Content comes first, then the link, joined by one space only when both exist.
            // Content "Hello" with link "L" gives "Hello L"; a link alone gives "L".
            val stringBuilder = StringBuilder()
            if (!shareParam.contentText.isNullOrEmpty()) {
                stringBuilder.append(shareParam.contentText)
            }
            if (!shareParam.linkUrl.isNullOrEmpty()) {
                if (stringBuilder.isNotEmpty()) {
                    stringBuilder.append(" ")
                }
                stringBuilder.append(shareParam.linkUrl)
            }

            val sendString = stringBuilder.toString()
            shareLINEContentText(activity, sendString)

        } catch (e: Exception) {
            val reason = "Line share failed, error: ${e.message}"
            XDLogger.e(reason)
            sendResult(callback, ShareResult.Failed(-4, reason))
        }
    }

    private fun shareLINEContentText(activity: Activity, text: String) {
        val imageIntent = Intent()
        imageIntent.action = Intent.ACTION_SEND
        imageIntent.putExtra(Intent.EXTRA_TEXT, text)
        imageIntent.type = "text/plain"
        imageIntent.setPackage(LINE_PACKAGE_NAME)
        // Both share methods use this request code, and it is the only one onActivityResult reacts
        // to.
        activity.startActivityForResult(Intent.createChooser(imageIntent, ""), LINE_SHARE_IMAGE_REQUEST_CODE)
    }

    private fun shareLINEImage(activity: Activity, uri: Uri) {
        val imageIntent = Intent()
        imageIntent.action = Intent.ACTION_SEND
        imageIntent.putExtra(Intent.EXTRA_STREAM, uri)
        imageIntent.type = "image/*"
        imageIntent.setPackage(LINE_PACKAGE_NAME)
        activity.startActivityForResult(Intent.createChooser(imageIntent, ""), LINE_SHARE_IMAGE_REQUEST_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // resultCode and data are not inspected, so any return with this request code is reported
        // as success.
        if (requestCode == LINE_SHARE_IMAGE_REQUEST_CODE) {
            sendResult(callback, ShareResult.Success())
        }
    }


    companion object {
        private const val LINE_PACKAGE_NAME = "jp.naver.line.android"
        private const val LINE_SHARE_IMAGE_REQUEST_CODE = 7001
    }
}
