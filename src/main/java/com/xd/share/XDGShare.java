/*
 * Public static entry for sharing. Each overload fetches AbsShareLib.getInstance() on every call
 * and forwards its arguments unchanged, so the link, link-with-message and byte-image forms all
 * end in that instance's share.
 */
package com.xd.share;

import android.app.Activity;

import com.xd.share.callback.XDGShareCallback;

/**
 * Shares to a target app: 0 Facebook, 1 Line, 2 Twitter. The outcome reaches the callback.
 */
public class XDGShare {

    public static void share(Activity activity, int target, String url, XDGShareCallback shareCallback) {
        AbsShareLib.getInstance().share(activity, target, url, shareCallback);
    }

    public static void share(Activity activity, int target, String url, String message, XDGShareCallback shareCallback) {
        AbsShareLib.getInstance().share(activity, target, url, message, shareCallback);
    }

    public static void share(Activity activity, int target, byte[] imageData, XDGShareCallback shareCallback) {
        AbsShareLib.getInstance().share(activity, target, imageData, shareCallback);
    }
}
