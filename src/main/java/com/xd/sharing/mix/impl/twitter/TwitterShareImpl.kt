/*
 * Shares text, a link and an image to Twitter through a launched activity and reports the outcome
 * through an InternalCallback. checkValid must run before doShare. It reads the consumer key and
 * secret from XDConfigManager, rejects missing config or empty content, passes a built config to
 * p_2.j and stores the callback. doShare fills an i_2 builder from the parameter and starts its
 * Intent for a result. onActivityResult then maps the result code to a ShareResult, and sendResult
 * clears the stored callback so each share reports once.
 */
package com.xd.sharing.mix.impl.twitter

import android.app.Activity
import android.content.Intent
import android.util.Log

import com.twitter.sdk.android.core.DefaultLogger
import com.twitter.sdk.android.core.Twitter
import com.twitter.sdk.android.core.TwitterAuthConfig
import com.twitter.sdk.android.core.TwitterConfig
import com.twitter.sdk.android.tweetcomposer.TweetComposer
import com.xd.sdk.sharing.impl.twitter.TwitterShareParam
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.utils.XDLogger
import com.xd.sdk.sharing.base.AbsShare
import com.xd.sdk.sharing.base.ISharePlatformParam
import com.xd.sdk.sharing.base.ShareResult
import com.xd.sdk.sharing.callback.InternalCallback
import com.xd.sharing.mix.impl.ShareManager
import com.xd.sharing.mix.util.ShareInternalUtility

import java.net.URI

class TwitterShareImpl : AbsShare() {

    /**
     * Set only when checkValid succeeds and cleared by every sendResult; onActivityResult reports
     * through it, so a result that arrives while it is null is dropped.
     */
    private var callback: InternalCallback? = null

    /**
     * Delivers to the callback passed in, which may be the method parameter rather than the field,
     * and always clears the field afterwards.
     */
    private fun sendResult(callback: InternalCallback?, result: ShareResult) {
        callback?.onShareResult(result)
        this.callback = null
    }

    override fun checkValid(
        activity: Activity,
        shareParam: ISharePlatformParam,
        callback: InternalCallback
    ): Boolean {

        val consumerKey =
            XDConfigManager.getInstance().xdConfig?.twitterConfig?.consumerKey
        val consumerSecret =
            XDConfigManager.getInstance().xdConfig?.twitterConfig?.consumerSecret
        // A missing or empty key or secret fails with code -1 before any content is checked.
        if (consumerKey.isNullOrEmpty() || consumerSecret.isNullOrEmpty()) {
            val result = ShareResult.Failed(
                -1,
                "Twitter consumerKey or consumerSecret not found, check XDConfig.json file"
            )
            sendResult(callback, result)
            return false
        }

        // Only a TwitterShareParam is checked here; it is rejected only when image URL, cached
        // image path, link and text are all null or empty, so text alone passes.
        if (shareParam is TwitterShareParam &&
            shareParam.imageUrl.isNullOrEmpty() &&
            ShareManager.instance.internalCacheImageDataFilePath.isNullOrEmpty() &&
            shareParam.linkUrl.isNullOrEmpty() &&
            shareParam.contentText.isNullOrEmpty()
        ) {
            val result = ShareResult.Failed(
                -1,
                "Twitter share param is empty"
            )
            sendResult(callback, result)
            return false
        }

        val config = TwitterConfig.Builder(activity)
            .logger(DefaultLogger(Log.DEBUG))
            .twitterAuthConfig(TwitterAuthConfig(consumerKey, consumerSecret))
            .debug(true)
            .build()

        Twitter.initialize(config)
        this.callback = callback

        return true
    }

    override fun doShare(
        activity: Activity,
        shareParam: ISharePlatformParam,
        callback: InternalCallback
    ) {
        // This cast sits outside the try, so another parameter type throws instead of reporting
        // Failed.
        shareParam as TwitterShareParam

        try {
            val builder = TweetComposer.Builder(activity)
            shareParam.contentText?.takeIf { it.isNotEmpty() }?.let { builder.text(it) }
            // URI.create and toURL throw for a malformed or relative link, which the catch below
            // reports as -4.
            shareParam.linkUrl?.takeIf { it.isNotEmpty() }?.let { builder.url(URI.create(it).toURL()) }
            // An explicit image URL wins; the cached file path is used only when imageUrl is null
            // or empty.
            if (!shareParam.imageUrl.isNullOrEmpty()) {
                builder.image(
                    ShareInternalUtility.getMediaUri(activity, shareParam.imageUrl)
                )
            } else {
                ShareManager.instance.internalCacheImageDataFilePath?.takeIf { it.isNotEmpty() }?.let {
                    builder.image(
                        ShareInternalUtility.getMediaUri(
                            activity,
                            ShareManager.instance.internalCacheImageDataFilePath
                        )
                    )
                }
            }
            // The outcome arrives only if the host activity forwards onActivityResult here with
            // request code 1001.
            activity.startActivityForResult(builder.createIntent(), TWITTER_SHARE_REQUEST_CODE)
        } catch (e: Exception) {
            XDLogger.e("TwitterShareImpl shareImpl failed, error: ${e.message}")
            val result = ShareResult.Failed(
                -4,
                "Twitter share failed, error: ${e.message}"
            )
            sendResult(callback, result)
        }
    }

    /**
     * Other request codes are ignored. RESULT_OK gives Success, RESULT_CANCELED gives Cancel, and
     * any other code, for example 5, gives Failed -4.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == TWITTER_SHARE_REQUEST_CODE) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    val result = ShareResult.Success()
                    sendResult(callback, result)
                }
                Activity.RESULT_CANCELED -> {
                    val result = ShareResult.Cancel
                    sendResult(callback, result)
                }
                else -> {
                    val result = ShareResult.Failed(
                        -4,
                        "Twitter share failed, resultCode: $resultCode, unknown error"
                    )
                    sendResult(callback, result)
                }
            }
        }
    }

    companion object {
        private const val TWITTER_SHARE_REQUEST_CODE = 1001
    }
}
