/*
 * Shares content to Twitter by building a tweet composer intent and launching it for a result.
 * checkValid must run first. It rejects the share when the consumer key or secret is missing, or
 * when a TwitterShareParam has no image, cached image, link or text. Otherwise it initialises the
 * Twitter kit and stores the callback. doShare fills the composer with text, a link and at most
 * one image, then starts it under request code 1001. onActivityResult later maps the returned code
 * to success, cancel or failure through the stored callback, and sendResult clears that callback
 * after each delivery.
 */
package com.xd.sdk.sharing.impl.twitter

import android.app.Activity
import android.content.Intent
import com.twitter.sdk.android.core.DefaultLogger
import com.twitter.sdk.android.core.Twitter
import com.twitter.sdk.android.core.TwitterAuthConfig
import com.twitter.sdk.android.core.TwitterConfig
import com.twitter.sdk.android.tweetcomposer.TweetComposer
import com.xd.intl.common.utils.XDConfigManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.sharing.base.AbsShare
import com.xd.sdk.sharing.base.ISharePlatformParam
import com.xd.sdk.sharing.base.ShareResult
import com.xd.sdk.sharing.callback.InternalCallback
import com.xd.sdk.sharing.impl.ShareManager
import com.xd.sdk.sharing.util.ShareInternalUtility
import java.net.URI

internal class TwitterShareImpl: AbsShare() {
    companion object {
        /**
         * Request code passed to startActivityForResult; onActivityResult ignores any result whose
         * code differs, so both places must use this constant.
         */
        private const val TWITTER_SHARE_REQUEST_CODE = 1001
    }

    /**
     * Kept between checkValid and onActivityResult, because the composer's outcome arrives in a
     * later call that has no callback parameter; null once a result has been sent.
     */
    private var callback: InternalCallback? = null

    private fun sendResult(callback: InternalCallback?, result: ShareResult) {
        callback?.onShareResult(result)
        this.callback = null
    }

    override fun checkValid(
        activity: Activity,
        shareParam: ISharePlatformParam,
        callback: InternalCallback
    ): Boolean {
        val consumerKey = XDConfigManager.getInstance().xdConfig?.twitterConfig?.consumerKey
        val consumerSecret = XDConfigManager.getInstance().xdConfig?.twitterConfig?.consumerSecret
        if (consumerKey.isNullOrEmpty() || consumerSecret.isNullOrEmpty()) {
            sendResult(callback, ShareResult.Failed(
                -1,
                "Twitter consumerKey or consumerSecret not found, check XDConfig.json file"))
            return false
        }
        if (shareParam is TwitterShareParam) {
            // The cached image data path on ShareManager counts as content too, so a param with
            // only that path set still passes.
            if (shareParam.imageUrl.isNullOrEmpty()
                && ShareManager.instance.internalCacheImageDataFilePath.isNullOrEmpty()
                && shareParam.linkUrl.isNullOrEmpty()
                && shareParam.contentText.isNullOrEmpty()) {
                sendResult(
                    callback,
                    ShareResult.Failed(-1, "Twitter share param is empty")
                )
                return false
            }
        }

        // Both values are non-empty here, since the check above returned otherwise.
        val authConfig = TwitterAuthConfig(consumerKey, consumerSecret)
        // Initialise the Twitter kit with a logger at level 3, the auth config and debug enabled
        Twitter.initialize(
            TwitterConfig.Builder(activity)
                .logger(DefaultLogger(3))
                .twitterAuthConfig(authConfig)
                .debug(true)
                .build()
        )
        // Stored only after every check and the initialisation have passed, so a rejected share
        // leaves no callback behind.
        this.callback = callback
        return true
    }

    override fun doShare(activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback) {
        shareParam as TwitterShareParam

        try {
            val builder = TweetComposer.Builder(activity)

            shareParam.contentText?.takeIf { it.isNotEmpty() }?.let {
                builder.text(it)
            }

            shareParam.linkUrl?.takeIf { it.isNotEmpty() }?.let {
                // A link that URI or URL parsing rejects throws here and is reported through the
                // catch below as failure -4.
                builder.url(URI.create(it).toURL())
            }

            // Only one image is attached: an explicit imageUrl wins over the cached image data
            // path, and with neither set the tweet carries no image.
            if (!shareParam.imageUrl.isNullOrEmpty()) {
                builder.image(ShareInternalUtility.getMediaUri(activity, shareParam.imageUrl))
            } else if (!ShareManager.instance.internalCacheImageDataFilePath.isNullOrEmpty()) {
                builder.image(
                    ShareInternalUtility.getMediaUri(
                        activity,
                        ShareManager.instance.internalCacheImageDataFilePath
                    )
                )
            }

            activity.startActivityForResult(builder.createIntent(), TWITTER_SHARE_REQUEST_CODE)
        } catch (e: Exception) {
            XDLogger.e("TwitterShareImpl shareImpl failed, error: ${e.message}")
            sendResult(callback, ShareResult.Failed(-4, "Twitter share failed, error: ${e.message}"))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == TWITTER_SHARE_REQUEST_CODE) {
            // Any code other than OK or CANCELED is reported as failure -4 with the code in the
            // message.
            when (resultCode) {
                Activity.RESULT_OK -> {
                    sendResult(callback, ShareResult.Success())
                }
                Activity.RESULT_CANCELED -> {
                    sendResult(callback, ShareResult.Cancel)
                }
                else -> {
                    sendResult(callback, ShareResult.Failed(-4, "Twitter share failed, resultCode: $resultCode, unknown error"))
                }
            }
        }
    }
}
