package com.facebook.share.widget;

import android.app.Activity;
import android.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

/**
 * Stand-in for the Facebook share SDK's share dialog, on a device where the Facebook app is
 * installed: the app posts the content and the registered callback hears it was sent.
 */
public class ShareDialog {
    public enum Mode {
        AUTOMATIC
    }

    private FacebookCallback<Sharer.Result> callback;
    private int posts;

    public ShareDialog(Activity activity) {
    }

    public ShareDialog(Fragment fragment) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareContent<?, ?> content, Mode mode) {
        if (callback != null) {
            callback.onSuccess(new Sharer.Result("post-" + (++posts)));
        }
    }
}
