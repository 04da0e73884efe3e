/*
 * Abstract share contract. The static getInstance is how XDGShare reaches the implementation, and
 * each share overload takes the activity, a target number and one kind of content, reporting
 * through the XDGShareCallback.
 */
package com.xd.share;

import android.app.Activity;
import android.net.Uri;

import com.xd.share.callback.XDGShareCallback;

abstract class AbsShareLib {
    /**
     * Always returns the single XDShareCore, created lazily on first call.
     */
    static AbsShareLib getInstance() {
        return XDShareCore.getInstance();
    }

    abstract boolean isTargetInstalled(Activity activity, int target);

    abstract void share(Activity activity, int target, String url, XDGShareCallback shareCallback);

    abstract void share(Activity activity, int target, String url, String content, XDGShareCallback shareCallback);

    abstract void share(Activity activity, int target, Uri uri, XDGShareCallback shareCallback);

    abstract void share(Activity activity, int target, byte[] imageData, XDGShareCallback shareCallback);
}
