package com.sina.weibo.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;

/**
 * Stand-in for the Weibo SDK's entry, on a device where the Weibo app is installed: a message goes
 * to the app for a result, and a returned result is a sent message (no result data: cancelled).
 */
public class WBAPIFactory {
    public static final int SHARE_REQUEST_CODE = 10001;

    public static IWBAPI createWBAPI(Activity activity) {
        return new IWBAPI() {
            @Override
            public void registerApp(Context context, AuthInfo authInfo) {
            }

            @Override
            public boolean isWBAppInstalled() {
                return true;
            }

            @Override
            public void shareMessage(Activity activity, WeiboMultiMessage message, boolean clientOnly) {
                Intent intent = new Intent(Intent.ACTION_SEND).setPackage("com.sina.weibo").setType("text/plain");
                if (message.textObject != null) {
                    intent.putExtra(Intent.EXTRA_TEXT, message.textObject.text);
                }
                activity.startActivityForResult(intent, SHARE_REQUEST_CODE);
            }

            @Override
            public void doResultIntent(Intent data, WbShareCallback callback) {
                if (data == null) {
                    callback.onCancel();
                } else {
                    callback.onComplete();
                }
            }
        };
    }
}
