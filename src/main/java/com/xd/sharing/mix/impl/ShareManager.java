package com.xd.sharing.mix.impl;

import android.app.Activity;

import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.utils.BitmapUtil;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.sharing.mix.base.AbsShare;
import com.xd.sharing.mix.base.AbsShareParam;
import com.xd.sharing.mix.base.ISharePlatformParam;
import com.xd.sharing.mix.base.SharePlatformType;
import com.xd.sharing.mix.base.ShareResult;
import com.xd.sharing.mix.callback.XDGShareCallback;
import com.xd.sharing.mix.impl.douyin.DouYinShareImpl;
import com.xd.sharing.mix.impl.facebook.FacebookShareImpl;
import com.xd.sharing.mix.impl.line.LineShareImpl;
import com.xd.sharing.mix.impl.qq.QQShareImpl;
import com.xd.sharing.mix.impl.qq.QQShareParam;
import com.xd.sharing.mix.impl.sina.WeiboShareImpl;
import com.xd.sharing.mix.impl.twitter.TwitterShareImpl;
import com.xd.sharing.mix.impl.wx.WeChatShareImpl;
import com.xd.sharing.mix.impl.wx.WeChatShareParam;
import com.xd.sharing.mix.impl.xhs.XhsShareImpl;

import i.b0;
import i.c3.k_2;
import i.c3.w.f1;
import i.c3.w.k0;
import i.c3.w.k1;
import i.c3.w.w;
import i.d0;
import i.g0;
import i.h0;
import i.h3.o;
import i.i0;

import j.c.a.d_2;
import j.c.a.e_2;

import java.io.File;

@h0(d1 = "\0@\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\u000e\n\u0002\b\b\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u000b\n\u0002\b\u0005\n\u0002\u0010\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0003\u0018\0 \u001f2\u00020\u0001:\u0001\u001fB\u0005\u00a2\u0006\u0002\u0010\u0002J\b\u0010\u0014\u001a\u00020\u0015H\u0002J\u000e\u0010\u0016\u001a\u00020\u00152\u0006\u0010\u0017\u001a\u00020\u0018J \u0010\u0019\u001a\u00020\u00152\u0006\u0010\u001a\u001a\u00020\u001b2\u0006\u0010\u001c\u001a\u00020\u001d2\b\u0010\u001e\u001a\u0004\u0018\u00010\rR\u001c\u0010\u0003\u001a\u0004\u0018\u00010\u0004X\u0086\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\b\u0005\u0010\u0006\"\u0004\b\u0007\u0010\bR\u001c\u0010\t\u001a\u0004\u0018\u00010\u0004X\u0086\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\b\n\u0010\u0006\"\u0004\b\u000b\u0010\bR\u0010\u0010\f\u001a\u0004\u0018\u00010\rX\u0082\u000e\u00a2\u0006\u0002\n\0R\u001a\u0010\u000e\u001a\u00020\u000fX\u0086\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\b\u0010\u0010\u0011\"\u0004\b\u0012\u0010\u0013\u00a8\u0006 ", d2 = {"Lcom/xd/sharing/mix/impl/ShareManager;", "", "()V", "internalCacheImageDataFilePath", "", "getInternalCacheImageDataFilePath", "()Ljava/lang/String;", "setInternalCacheImageDataFilePath", "(Ljava/lang/String;)V", "internalCacheThumbDataFilePath", "getInternalCacheThumbDataFilePath", "setInternalCacheThumbDataFilePath", "shareCallback", "Lcom/xd/sharing/mix/callback/XDGShareCallback;", "shouldCancelShareOnResume", "", "getShouldCancelShareOnResume", "()Z", "setShouldCancelShareOnResume", "(Z)V", "clearInternalCacheImageData", "", "handleShareResult", "shareResult", "Lcom/xd/sharing/mix/base/ShareResult;", "share", "activity", "Landroid/app/Activity;", "shareParam", "Lcom/xd/sharing/mix/base/ISharePlatformParam;", "callback", "Companion", "lib-mix-share_release"}, k = 1, mv = {1, 5, 1}, xi = 0x30)
public final class ShareManager {

    @d_2
    public static final Companion Companion = new Companion(null);

    // Lazily created, thread-safe singleton
    @d_2
    private static final b0<ShareManager> instance$delegate = d0.b(g0.SYNCHRONIZED, () -> createInstance());
    @e_2
    private XDGShareCallback shareCallback;
    private boolean shouldCancelShareOnResume;
    @e_2
    private String internalCacheImageDataFilePath;
    @e_2
    private String internalCacheThumbDataFilePath;

    @d_2
    public static final ShareManager getInstance() {
        return Companion.getInstance();
    }

    @k_2
    @d_2
    public static final AbsShare getShareImpl(

        @d_2
        SharePlatformType platform
    ) {
        return Companion.getShareImpl(platform);
    }

    @e_2
    public final String getInternalCacheImageDataFilePath() {
        return this.internalCacheImageDataFilePath;
    }

    public final void setInternalCacheImageDataFilePath(
        @e_2
        String internalCacheImageDataFilePath
    ) {
        this.internalCacheImageDataFilePath = internalCacheImageDataFilePath;
    }

    @e_2
    public final String getInternalCacheThumbDataFilePath() {
        return this.internalCacheThumbDataFilePath;
    }

    public final void setInternalCacheThumbDataFilePath(
        @e_2
        String internalCacheThumbDataFilePath
    ) {
        this.internalCacheThumbDataFilePath = internalCacheThumbDataFilePath;
    }

    private static ShareManager createInstance() {
        return new ShareManager();
    }

    public final boolean getShouldCancelShareOnResume() {
        return this.shouldCancelShareOnResume;
    }

    public final void setShouldCancelShareOnResume(boolean shouldCancelShareOnResume) {
        this.shouldCancelShareOnResume = shouldCancelShareOnResume;
    }

    @h0(d1 = "\0 \n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0006\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002J\u0010\u0010\n\u001a\u00020\u000b2\u0006\u0010\f\u001a\u00020\rH\u0007R!\u0010\u0003\u001a\u00020\u00048FX\u0087\u0084\u0002\u00a2\u0006\u0012\n\u0004\b\b\u0010\t\u0012\u0004\b\u0005\u0010\u0002\u001a\u0004\b\u0006\u0010\u0007\u00a8\u0006\u000e", d2 = {"Lcom/xd/sharing/mix/impl/ShareManager$Companion;", "", "()V", "instance", "Lcom/xd/sharing/mix/impl/ShareManager;", "getInstance$annotations", "getInstance", "()Lcom/xd/sharing/mix/impl/ShareManager;", "instance$delegate", "Lkotlin/Lazy;", "getShareImpl", "Lcom/xd/sharing/mix/base/AbsShare;", "platform", "Lcom/xd/sharing/mix/base/SharePlatformType;", "lib-mix-share_release"}, k = 1, mv = {1, 5, 1}, xi = 0x30)
    public static final class Companion {
        private Companion() {
        }

        public Companion(w defaultConstructorMarker) {
            this();
        }


        static final o<Object>[] $$delegatedProperties = {k1.r(new f1(k1.d(Companion.class), "instance", "getInstance()Lcom/xd/sharing/mix/impl/ShareManager;"))};

        @k_2
        public static void getInstance$annotations() {
        }

        @d_2
        public final ShareManager getInstance() {
            return ShareManager.instance$delegate.getValue();
        }

        @k_2
        @d_2
        public final AbsShare getShareImpl(
            @d_2
            SharePlatformType sharePlatformType
        ) {
            k0.p(sharePlatformType, "platform");
            switch (sharePlatformType) {
                case XHS:
                    return new XhsShareImpl();
                case DouYin:
                    return new DouYinShareImpl();
                case QQ:
                    return new QQShareImpl();
                case WeChat:
                    return new WeChatShareImpl();
                case Weibo:
                    return new WeiboShareImpl();
                case Facebook:
                    return new FacebookShareImpl();
                case Twitter:
                    return new TwitterShareImpl();
                case Line:
                    return new LineShareImpl();
                default:
                    throw new i0();
            }
        }
    }

    public final void share(@d_2 Activity activity, @d_2 ISharePlatformParam shareParam, @e_2 XDGShareCallback callback) {
        k0.p(activity, "activity");
        k0.p(shareParam, "shareParam");
        this.shareCallback = callback;
        if (shareParam instanceof AbsShareParam) {
            AbsShareParam absShareParam = (AbsShareParam) shareParam;
            CharSequence imageUrl = absShareParam.getImageUrl();
            if ((imageUrl == null || imageUrl.length() == 0) && absShareParam.getImageData() != null && absShareParam.getImageData().length != 0) {
                BitmapUtil.saveImageDataInCache(activity, absShareParam.getImageData(), (filePath, error) -> {
                    onImageDataSaved(this, activity, shareParam, filePath, error);
                });
                return;
            } else if (shareParam instanceof WeChatShareParam) {
                WeChatShareParam weChatShareParam = (WeChatShareParam) shareParam;
                CharSequence linkThumbUri = weChatShareParam.getLinkThumbUri();
                if ((linkThumbUri == null || linkThumbUri.length() == 0) && weChatShareParam.getLinkThumbData() != null && weChatShareParam.getLinkThumbData().length != 0) {
                    BitmapUtil.saveImageDataInCache(activity, weChatShareParam.getLinkThumbData(), (filePath, error) -> {
                        onWeChatLinkThumbSaved(this, activity, shareParam, filePath, error);
                    });
                    return;
                }
            } else if (shareParam instanceof QQShareParam) {
                QQShareParam qqShareParam = (QQShareParam) shareParam;
                CharSequence linkThumbUri = qqShareParam.getLinkThumbUri();
                if ((linkThumbUri == null || linkThumbUri.length() == 0) && qqShareParam.getLinkThumbData() != null && qqShareParam.getLinkThumbData().length != 0) {
                    BitmapUtil.saveImageDataInCache(activity, qqShareParam.getLinkThumbData(), (filePath, error) -> {
                        onQQLinkThumbSaved(this, activity, shareParam, filePath, error);
                    });
                    return;
                }
            }
            ShareActivity.Companion.launchActivity(activity, shareParam);
        }
    }

    private static final void onImageDataSaved(ShareManager shareManager, Activity activity, ISharePlatformParam shareParam, String filePath, XDGError error) {
        k0.p(shareManager, "this$0");
        k0.p(activity, "$activity");
        k0.p(shareParam, "$shareParam");
        if (error != null) {
            TDSLogger.w(k0.C("shareByImageData error : ", error.getMessage()));
        }
        if (filePath == null || filePath.length() == 0) {
            String reason = "unknown error";
            if (error != null && error.getMessage() != null) {
                reason = error.getMessage();
            }
            String message = k0.C("image data save failed: ", reason);
            shareManager.handleShareResult(new ShareResult.Failed(-1, message));
            return;
        }
        shareManager.internalCacheImageDataFilePath = filePath;
        ShareActivity.Companion.launchActivity(activity, shareParam);
    }

    private static final void onWeChatLinkThumbSaved(ShareManager shareManager, Activity activity, ISharePlatformParam shareParam, String filePath, XDGError error) {
        k0.p(shareManager, "this$0");
        k0.p(activity, "$activity");
        k0.p(shareParam, "$shareParam");
        if (error != null) {
            TDSLogger.w(k0.C("share WeChat by linkThumbData error : ", error.getMessage()));
        }
        shareManager.internalCacheThumbDataFilePath = filePath;
        ShareActivity.Companion.launchActivity(activity, shareParam);
    }

    private static final void onQQLinkThumbSaved(ShareManager shareManager, Activity activity, ISharePlatformParam shareParam, String filePath, XDGError error) {
        k0.p(shareManager, "this$0");
        k0.p(activity, "$activity");
        k0.p(shareParam, "$shareParam");
        if (error != null) {
            TDSLogger.w(k0.C("share QQ by linkThumbData error : ", error.getMessage()));
        }
        shareManager.internalCacheThumbDataFilePath = filePath;
        ShareActivity.Companion.launchActivity(activity, shareParam);
    }

    private final void clearInternalCacheImageData() {
        String imageFilePath = this.internalCacheImageDataFilePath;
        if (imageFilePath != null) {
            try {
                TDSLogger.i(k0.C("clearInternalCacheImageData deleteResult : ", Boolean.valueOf(new File(imageFilePath).delete())));
                this.internalCacheImageDataFilePath = null;
            } catch (Exception e) {
                TDSLogger.w(k0.C("clearInternalCacheImageData error : ", e.getMessage()));
            }
        }
        String thumbFilePath = this.internalCacheThumbDataFilePath;
        if (thumbFilePath != null) {
            try {
                TDSLogger.i(k0.C("clearInternalCacheThumbData deleteResult : ", Boolean.valueOf(new File(thumbFilePath).delete())));
                this.internalCacheThumbDataFilePath = null;
            } catch (Exception e) {
                TDSLogger.w(k0.C("clearInternalCacheThumbData error : ", e.getMessage()));
            }
        }
    }

    public final void handleShareResult(@d_2 ShareResult shareResult) {
        k0.p(shareResult, "shareResult");
        XDGShareCallback callback = this.shareCallback;
        if (callback != null) {
            if (k0.g(shareResult, ShareResult.Success.INSTANCE)) {
                TDSLogger.i("ShareResult.Success");
                callback.onSuccess();
            } else if (k0.g(shareResult, ShareResult.Cancel.INSTANCE)) {
                TDSLogger.i("ShareResult.Cancel");
                callback.onCancel();
            } else if (shareResult instanceof ShareResult.Failed) {
                ShareResult.Failed failed = (ShareResult.Failed) shareResult;
                TDSLogger.i("ShareResult.Failed(code=" + failed.getCode() + ", message='" + failed.getMessage() + "\')");
                callback.onFailed(failed.getCode(), failed.getMessage());
            }
        }
        this.shareCallback = null;
        clearInternalCacheImageData();
    }
}
