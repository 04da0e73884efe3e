/*
 * Turns a JSON payload into the share parameter for the receiving SharePlatformType. Each shared
 * key is read once up front and the Base64 fields are decoded into byte arrays. The when then
 * chooses that platform's builder and forwards only the fields it accepts, ignoring the rest.
 * optStringOrNull makes a missing, non-string or empty value null, so setters receive null rather
 * than an empty string.
 */
@file:JvmName("ShareParamExtensionsKt")

package com.xd.sdk.sharing.base

import android.util.Base64
import com.xd.sdk.sharing.impl.douyin.DouYinShareParam
import com.xd.sdk.sharing.impl.facebook.FacebookShareParam
import com.xd.sdk.sharing.impl.ins.InstagramShareParam
import com.xd.sdk.sharing.impl.kwai.KuaiShouShareParam
import com.xd.sdk.sharing.impl.line.LineShareParam
import com.xd.sdk.sharing.impl.qq.QQShareParam
import com.xd.sdk.sharing.impl.sina.WeiboShareParam
import com.xd.sdk.sharing.impl.taptap.TapTapShareParam
import com.xd.sdk.sharing.impl.tiktok.TikTokShareParam
import com.xd.sdk.sharing.impl.twitter.TwitterShareParam
import com.xd.sdk.sharing.impl.wx.WeChatShareParam
import com.xd.sdk.sharing.impl.xhs.XhsShareParam
import org.json.JSONObject

fun SharePlatformType.buildShareParam(data: JSONObject): ISharePlatformParam {
    val contentText = data.optStringOrNull("contentText")
    val videoUrl = data.optStringOrNull("videoUrl")
    val imageUrl = data.optStringOrNull("imageUrl")
    val imageDataStr = data.optStringOrNull("imageData")
    // A string that is not valid Base64 makes decode throw, and runCatching turns that into null,
    // so a bad value drops the image instead of failing the whole build.
    val imageData: ByteArray? = imageDataStr?.let { runCatching { Base64.decode(it, Base64.DEFAULT) }.getOrNull() }

    val title = data.optStringOrNull("title")
    val linkUrl = data.optStringOrNull("linkUrl")
    val linkTitle = data.optStringOrNull("linkTitle")
    val linkSummary = data.optStringOrNull("linkSummary")
    val linkThumbUri = data.optStringOrNull("linkThumbUri")
    val linkThumbDataStr = data.optStringOrNull("linkThumbData")
    val linkThumbData: ByteArray? = linkThumbDataStr?.let { runCatching { Base64.decode(it, Base64.DEFAULT) }.getOrNull() }
    // optInt returns 0 when the key is absent or cannot be read as a number, and it converts a
    // numeric string such as "1" to 1.
    val scene = data.optInt("scene", 0)

    // The when is used as a value with no else branch, so it must cover every SharePlatformType,
    // and a new platform type will not compile until it gets a branch here.
    return when (this) {
        // QQ takes the widest set: scene, video and every link field.
        SharePlatformType.QQ -> QQShareParam.newBuilder()
            .setContentText(contentText)
            .setImageUrl(imageUrl)
            .setImageData(imageData)
            .setSceneType(scene)
            .setVideoUrl(videoUrl)
            .setLinkUrl(linkUrl)
            .setLinkTitle(linkTitle)
            .setLinkSummary(linkSummary)
            .setLinkThumbUri(linkThumbUri)
            .setLinkThumbData(linkThumbData)
            .build()

        // WeChat matches QQ except that no video URL is passed.
        SharePlatformType.WeChat -> WeChatShareParam.newBuilder()
            .setContentText(contentText)
            .setImageUrl(imageUrl)
            .setImageData(imageData)
            .setSceneType(scene)
            .setLinkUrl(linkUrl)
            .setLinkTitle(linkTitle)
            .setLinkSummary(linkSummary)
            .setLinkThumbUri(linkThumbUri)
            .setLinkThumbData(linkThumbData)
            .build()

        // Weibo's super-group values are read straight from the payload rather than from the
        // shared locals above.
        SharePlatformType.Weibo -> WeiboShareParam.newBuilder()
            .setContentText(contentText)
            .setImageUrl(imageUrl)
            .setImageData(imageData)
            .setVideoUrl(videoUrl)
            .setSuperGroupName(data.optStringOrNull("superGroupName"))
            .setSuperGroupSection(data.optStringOrNull("superGroupSection"))
            .setSuperGroupExtras(data.optStringOrNull("superGroupExtras"))
            .build()

        SharePlatformType.DouYin -> DouYinShareParam.newBuilder()
            .setContentText(contentText)
            .setImageUrl(imageUrl)
            .setImageData(imageData)
            .setVideoUrl(videoUrl)
            .build()

        SharePlatformType.XHS -> XhsShareParam.newBuilder()
            .setContentText(contentText)
            .setImageUrl(imageUrl)
            .setImageData(imageData)
            .setVideoUrl(videoUrl)
            .setTitle(title)
            .build()

        // Facebook receives the link URL and summary but not the link title or thumbnail.
        SharePlatformType.Facebook -> FacebookShareParam.newBuilder()
            .setContentText(contentText)
            .setImageUrl(imageUrl)
            .setImageData(imageData)
            .setVideoUrl(videoUrl)
            .setLinkUrl(linkUrl)
            .setLinkSummary(linkSummary)
            .build()

        SharePlatformType.Twitter -> TwitterShareParam.newBuilder()
            .setContentText(contentText)
            .setImageUrl(imageUrl)
            .setImageData(imageData)
            .setLinkUrl(linkUrl)
            .build()

        SharePlatformType.Line -> LineShareParam.newBuilder()
            .setContentText(contentText)
            .setImageUrl(imageUrl)
            .setImageData(imageData)
            .setLinkUrl(linkUrl)
            .build()

        // TapTap reads its own tap-prefixed keys plus failUrl, and it passes the hashtag ids on as
        // one unsplit string.
        SharePlatformType.TapTap -> TapTapShareParam.newBuilder()
            .setTitle(title)
            .setContentText(contentText)
            .setImageUrl(imageUrl)
            .setImageData(imageData)
            .setAppId(data.optStringOrNull("tapAppId"))
            .setGroupLabelId(data.optStringOrNull("tapGroupLabelId"))
            .setHashtagIds(data.optStringOrNull("tapHashtagIds"))
            .setFailUrl(data.optStringOrNull("failUrl"))
            .build()

        SharePlatformType.TikTok -> TikTokShareParam.newBuilder()
            .setContentText(contentText)
            .setImageUrl(imageUrl)
            .setImageData(imageData)
            .setVideoUrl(videoUrl)
            .build()

        SharePlatformType.Instagram -> InstagramShareParam.newBuilder()
            .setContentText(contentText)
            .setImageUrl(imageUrl)
            .setImageData(imageData)
            .setVideoUrl(videoUrl)
            .build()

        SharePlatformType.KuaiShou -> KuaiShouShareParam.newBuilder()
            .setContentText(contentText)
            .setImageUrl(imageUrl)
            .setImageData(imageData)
            .setVideoUrl(videoUrl)
            .apply {
                // The same tapHashtagIds key is split on commas with no trimming, so "a,b" gives
                // ["a", "b"] and "a, b" gives ["a", " b"]. An empty or absent value is null, and
                // then no tags are set.
                val tags = data.optStringOrNull("tapHashtagIds")?.split(",")
                if (tags != null) {
                    setTags(tags)
                }
            }
            .build()
    }
}

private fun JSONObject.optStringOrNull(key: String): String? {
    // opt gives null for a missing key, and the safe cast also turns a number such as {"title": 5}
    // into null instead of "5".
    val v = opt(key) as? String ?: return null
    return v.takeIf { i -> i.isNotEmpty() }
}
