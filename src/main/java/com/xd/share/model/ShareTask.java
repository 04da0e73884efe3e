/*
 * Builder and launcher for one share. The fluent setters write the ShareHolder, and share wraps
 * the chosen target task in a new ShareFragment that gets both the task and this ShareTask before
 * it is added, so the task starts when the fragment is created.
 */
package com.xd.share.model;

import android.app.Activity;
import android.net.Uri;

import com.xd.share.callback.XDGShareCallback;
import com.xd.share.impl.FacebookShareTaskImpl;
import com.xd.share.impl.LineShareTaskImpl;
import com.xd.share.impl.TwitterShareTaskImpl;

/**
 * One share from an activity: the setters fill its ShareHolder, share picks the target's task
 * (0 Facebook, 1 Line, 2 Twitter) and runs it in a ShareFragment added to the activity.
 */
public class ShareTask {

    private final Activity activity;

    private final ShareHolder holder = new ShareHolder();

    public ShareTask(Activity activity) {
        this.activity = activity;
    }

    public ShareTask setLinkUrlString(String url) {
        // Each setter overwrites shareType but leaves the other fields, so setLinkUrlString
        // followed by setImageUri gives type 4 with the URL still held.
        holder.shareType = 1;
        holder.linkUrlString = url;
        return this;
    }

    public ShareTask setLinkUrlStringWithMessage(String url, String message) {
        holder.shareType = 3;
        holder.linkUrlString = url;
        holder.message = message;
        return this;
    }

    public ShareTask setImageUri(Uri uri) {
        holder.shareType = 4;
        holder.imageUri = uri;
        return this;
    }

    public ShareHolder holder() {
        return holder;
    }

    public void share(int target, XDGShareCallback shareCallback) {
        final ShareFragment fragment = new ShareFragment();
        final IShareTask task;
        if (target == 0) {
            task = new FacebookShareTaskImpl(fragment, shareCallback);
        } else if (target == 1) {
            task = new LineShareTaskImpl(fragment, shareCallback);
        } else if (target == 2) {
            task = new TwitterShareTaskImpl(fragment, shareCallback);
        } else {
            // An unknown target, for example 3, fails at once and no fragment is added; a null
            // callback is skipped.
            if (shareCallback != null)
                shareCallback.shareFailed("unsupported share target: " + target);
            return;
        }
        fragment.setTask(this, task);
        // commitAllowingStateLoss lets the add go ahead even after the activity has saved its
        // state.
        activity.getFragmentManager().beginTransaction().add(fragment, "XDShareFragment").commitAllowingStateLoss();
    }
}
