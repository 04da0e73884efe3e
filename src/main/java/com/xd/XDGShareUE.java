package com.xd;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.xd.sdk.sharing.XDGSharing;
import com.xd.sdk.sharing.base.ISharePlatformParam;
import com.xd.sdk.sharing.base.SharePlatformType;
import com.xd.sdk.sharing.callback.XDGShareCallback;
import com.xd.sdk.sharing.impl.douyin.DouYinShareParam;
import com.xd.sdk.sharing.impl.facebook.FacebookShareParam;
import com.xd.sdk.sharing.impl.line.LineShareParam;
import com.xd.sdk.sharing.impl.qq.QQShareParam;
import com.xd.sdk.sharing.impl.sina.WeiboShareParam;
import com.xd.sdk.sharing.impl.twitter.TwitterShareParam;
import com.xd.sdk.sharing.impl.wx.WeChatShareParam;
import com.xd.sdk.sharing.impl.xhs.XhsShareParam;
import com.xd.sdk.sharing.util.ShareInternalUtility;

import org.jetbrains.annotations.Nullable;

/**
 * Bridges platform sharing to native code. Each share_ method builds a parameter object and passes
 * it to share(), and the outcome returns through one of the three native methods below. Here
 * callbackID is the second parameter, not the last as in the other bridges.
 */
public class XDGShareUE {

    public static native void nativeOnSuccess(int callbackID);

    public static native void nativeOnCancel(int callbackID);

    /**
     * debugMessage may be null, matching the annotation on the SDK's onFailed.
     */
    public static native void nativeOnFailed(int error, @Nullable String debugMessage, int callbackID);

    private static void share(final Activity activity, final ISharePlatformParam param, final int callbackID) {
        // Sharing is posted to the main thread. The share_ methods return before XDGSharing.share
        // runs, and activity is held until then.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Each SDK callback maps to one native method with the same callbackID: success,
                // cancel, or failure with the SDK's error code and message.
                XDGSharing.share(activity, param, new XDGShareCallback() {

                    @Override
                    public void onSuccess() {
                        nativeOnSuccess(callbackID);
                    }

                    @Override
                    public void onCancel() { nativeOnCancel(callbackID);
                    }

                    @Override
                    public void onFailed(int error, @Nullable String debugMsg) { nativeOnFailed(error, debugMsg, callbackID);
                    }
                });
            }
        });
    }


    /**
     * 抖音分享
     *
     * @param activity     activity
     * @param contentText  分享的描述
     * @param imageUrl     图片网络uri
     * @param imageData    图片内容
     * @param videoUrl     视频网络uri
     * @param callbackID   回调ID
     */

    public static void share_DouYin(final Activity activity,
                                     final int callbackID,
                                     String contentText,
                                     String imageUrl, byte[] imageData,
                                     String videoUrl) {
        // Arguments go to the builder as given, nulls included. Both imageUrl and imageData are
        // passed, and neither takes priority in this method.
        ISharePlatformParam param = DouYinShareParam.newBuilder()
                .setContentText(contentText)
                .setImageUrl(imageUrl)
                .setImageData(imageData)
                .setVideoUrl(videoUrl)
                .build();

        share(activity, param, callbackID);
    }

    /**
     * 【Facebook分享】
     *
     * @param activity    activity
     * @param imageUrl    图片网络uri
     * @param imageData   图片内容
     * @param videoUrl    视频网络uri
     * @param linkUrl     链接网络uri
     * @param linkSummary 链接概述
     * @param callbackID  回调ID
     */
    public static void share_Facebook(final Activity activity,
                                       final int callbackID,
                                       String imageUrl, byte[] imageData,
                                       String videoUrl,
                                       String linkUrl,
                                       String linkSummary) {
        // Same pattern for FacebookShareParam: five inputs passed straight through, with no checks
        // or defaults here.
        ISharePlatformParam param = FacebookShareParam.newBuilder()
                .setImageUrl(imageUrl)
                .setImageData(imageData)
                .setVideoUrl(videoUrl)
                .setLinkUrl(linkUrl)
                .setLinkSummary(linkSummary)
                .build();
        share(activity, param, callbackID);
    }

    /**
     * 【Line分享】
     *
     * @param activity    activity
     * @param contentText 分享的描述
     * @param imageUrl    图片网络uri
     * @param imageData   图片内容
     * @param linkUrl     链接网络uri
     * @param callbackID  回调ID
     */
    public static void share_Line(final Activity activity,
                                   final int callbackID,
                                   String contentText,
                                   String imageUrl, byte[] imageData,
                                   String linkUrl) {
        // LineShareParam takes text, both image forms and a link, but no video.
        ISharePlatformParam param = LineShareParam.newBuilder()
                .setContentText(contentText)
                .setImageUrl(imageUrl)
                .setImageData(imageData)
                .setLinkUrl(linkUrl)
                .build();
        share(activity, param, callbackID);
    }

    /**
     * 【QQ分享】
     *
     * @param activity      activity
     * @param sceneType     分享场景
     * @param contentText   分享的描述
     * @param imageUrl      图片网络uri
     * @param imageData     图片内容
     * @param videoUrl      视频网络uri
     * @param linkUrl       链接网络uri
     * @param linkTitle     链接标题
     * @param linkSummary   链接概述
     * @param thumbUrl      链接 图标
     * @param thumbData     链接 图标内容
     * @param callbackID    回调ID
     */
    public static void share_QQ(final Activity activity,
                                 final int callbackID,
                                 int sceneType,
                                 String contentText,
                                 String imageUrl, byte[] imageData,
                                 String videoUrl,
                                 String linkUrl,
                                 String linkTitle,
                                 String linkSummary,
                                 String thumbUrl, byte[] thumbData) {
        // sceneType is passed through as a plain int. thumbUrl goes to setLinkThumbUri and
        // thumbData to setLinkThumbData, so both describe the link's icon.
        ISharePlatformParam param = QQShareParam.newBuilder()
                .setSceneType(sceneType)
                .setContentText(contentText)
                .setImageUrl(imageUrl)
                .setImageData(imageData)
                .setVideoUrl(videoUrl)
                .setLinkUrl(linkUrl)
                .setLinkTitle(linkTitle)
                .setLinkSummary(linkSummary)
                .setLinkThumbUri(thumbUrl)
                .setLinkThumbData(thumbData)
                .build();
        share(activity, param, callbackID);
    }

    /**
     * 【推特分享】
     *
     * @param activity    activity
     * @param contentText 分享的描述
     * @param imageUrl    图片网络uri
     * @param imageData   图片内容
     * @param linkUrl     链接网络uri
     * @param callbackID 回调ID
     */
    public static void share_Twitter(final Activity activity,
                                      final int callbackID,
                                      String contentText,
                                      String imageUrl, byte[] imageData,
                                      String linkUrl) {
        // Same inputs as share_Line, passed unchanged to TwitterShareParam.
        ISharePlatformParam param = TwitterShareParam.newBuilder()
                .setContentText(contentText)
                .setImageUrl(imageUrl)
                .setImageData(imageData)
                .setLinkUrl(linkUrl)
                .build();
        share(activity, param, callbackID);
    }

    /**
     * 【微信分享】
     *
     * @param activity    activity
     * @param sceneType   分享场景
     * @param contentText 分享的描述
     * @param imageUrl     图片网络uri
     * @param imageData    图片内容
     * @param linkUrl      链接网络uri
     * @param linkTitle    链接标题
     * @param linkSummary  链接概述
     * @param thumbUrl     链接 图标
     * @param thumbData    链接 图标内容
     * @param callbackID 回调ID
     */
    public static void share_WeChat(final Activity activity,
                                     final int callbackID,
                                     int sceneType,
                                     String contentText,
                                     String imageUrl, byte[] imageData,
                                     String linkUrl,
                                     String linkTitle,
                                     String linkSummary,
                                     String thumbUrl, byte[] thumbData) {
        // Same fields as share_QQ minus videoUrl, with the same mapping of the thumb inputs to the
        // link icon.
        ISharePlatformParam param = WeChatShareParam.newBuilder()
                .setSceneType(sceneType)
                .setContentText(contentText)
                .setImageUrl(imageUrl)
                .setImageData(imageData)
                .setLinkUrl(linkUrl)
                .setLinkTitle(linkTitle)
                .setLinkSummary(linkSummary)
                .setLinkThumbUri(thumbUrl)
                .setLinkThumbData(thumbData)
                .build();
        share(activity, param, callbackID);
    }

    /**
     * 【微博分享】
     *
     * @param activity    activity
     * @param contentText 分享的描述
     * @param imageUrl    图片网络uri
     * @param imageData   图片内容
     * @param videoUrl    视频网络uri
     * @param callbackID 回调ID
     */
    public static void share_Weibo(final Activity activity,
                                    final int callbackID,
                                    String contentText,
                                    String imageUrl, byte[] imageData,
                                    String videoUrl) {
        // Same inputs as share_DouYin, passed unchanged to WeiboShareParam.
        ISharePlatformParam param = WeiboShareParam.newBuilder()
                .setContentText(contentText)
                .setImageUrl(imageUrl)
                .setImageData(imageData)
                .setVideoUrl(videoUrl)
                .build();
        share(activity, param, callbackID);
    }

    /**
     * 【小红书分享】
     *
     * @param activity    activity
     * @param title       标题
     * @param contentText 分享的描述
     * @param imageUrl      图片网络uri
     * @param imageData     图片内容
     * @param videoUrl      视频网络uri
     * @param callbackID 回调ID
     */
    public static void share_XHS(final Activity activity,
                                  final int callbackID,
                                  String title,
                                  String contentText,
                                  String imageUrl, byte[] imageData,
                                  String videoUrl) {
        // share_XHS is the only share method that takes a title.
        ISharePlatformParam param = XhsShareParam.newBuilder()
                .setTitle(title)
                .setContentText(contentText)
                .setImageUrl(imageUrl)
                .setImageData(imageData)
                .setVideoUrl(videoUrl)
                .build();
        share(activity, param, callbackID);
    }


    public static boolean isAppInstalled(Activity activity, int type) {
        // Maps the integer code to a platform. A code with no platform gives null, which the next
        // check handles.
        SharePlatformType platformType = ShareInternalUtility.getSharePlatformByType(type);
        // An unrecognised code returns false without asking XDGSharing, so false means either the
        // app is not installed or the type is unknown.
        if (platformType != null) {
            return XDGSharing.isAppInstalled(activity, platformType);
        }
        return false;
    }
}
