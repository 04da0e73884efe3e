/*
 * Lazily created singleton that carries out sharing of a link, a link with a message, an image Uri
 * or raw image bytes. Each call builds a new ShareTask for the activity and hands it the target
 * code and the callback. Raw bytes are first written to a cache through BitmapUtil, and the
 * resulting string is parsed into a Uri before sharing. isTargetInstalled checks for a target app
 * by package name.
 */
package com.xd.share;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.callback.Callback;
import com.xd.sdk.common.utils.BitmapUtil;
import com.xd.share.callback.XDGShareCallback;
import com.xd.share.model.ShareTask;

class XDShareCore extends AbsShareLib {
    /**
     * Volatile so the double-checked lock in getInstance publishes a fully constructed object to
     * other threads.
     */
    private volatile static XDShareCore instance = null;

    public static XDShareCore getInstance() {
        if (instance == null) {
            synchronized (XDShareCore.class) {
                if (instance == null) {
                    instance = new XDShareCore();
                }
            }
        }
        return instance;
    }

    @Override
    boolean isTargetInstalled(Activity activity, int target) {
        // getPackageInfo throws when the package is absent; that exception is swallowed and yields
        // false. Target codes other than 0, 1 and 2 also fall through to false.
        PackageManager packageManager = activity.getPackageManager();
        try {
            // 0: Facebook, 2: Twitter, 1: Line
            if (target == 0) {
                return packageManager.getPackageInfo("com.facebook.katana", 0) != null;
            } else if (target == 2) {
                return packageManager.getPackageInfo("com.twitter.android", 0) != null;
            } else if (target == 1) {
                return packageManager.getPackageInfo("jp.naver.line.android", 0) != null;
            }
        } catch (Exception e) {
        }
        return false;
    }


    @Override
    void share(Activity activity, int target, String url, XDGShareCallback shareCallback) {
        ShareTask shareTask = new ShareTask(activity);
        shareTask.setLinkUrlString(url).share(target, shareCallback);
    }

    @Override
    void share(Activity activity, int target, String url, String content, XDGShareCallback shareCallback) {
        ShareTask shareTask = new ShareTask(activity);
        shareTask.setLinkUrlStringWithMessage(url, content).share(target, shareCallback);
    }

    @Override
    void share(Activity activity, int target, Uri uri, XDGShareCallback shareCallback) {
        ShareTask shareTask = new ShareTask(activity);
        shareTask.setImageUri(uri).share(target, shareCallback);
    }

    @Override
    void share(final Activity activity, final int target, byte[] imageData, final XDGShareCallback shareCallback) {
        BitmapUtil.saveImageDataInCache(activity, imageData, new Callback<String>() {
            @Override
            public void onCallback(String result, XDGError error) {
                // An empty or null result means the bytes were not cached. The callback, if any,
                // gets the error message, and no ShareTask is started.
                if (TextUtils.isEmpty(result)) {
                    if (shareCallback != null) {
                        shareCallback.shareFailed("imageData parse fail: " + error.getMessage());
                    }
                    return;
                }
                ShareTask shareTask = new ShareTask(activity);
                shareTask.setImageUri(Uri.parse(result)).share(target, shareCallback);
            }
        });
    }
}
