package com.bytedance.sdk.open.douyin.api;

import android.app.Activity;
import android.content.Intent;

import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.share.Share;

/**
 * Stand-in for the Douyin open SDK's API, on a device where the Douyin app is installed: the app
 * accepts a share and replies by starting the caller's entry activity with the result code 0.
 */
public class DouYinOpenApi {
    private static final String RESULT_CODE = "douyin_share_result_code";

    private final Activity activity;

    public DouYinOpenApi(Activity activity) {
        this.activity = activity;
    }

    public boolean isAppInstalled() {
        return true;
    }

    public boolean isAppSupportMixShare() {
        return true;
    }

    public boolean share(Share.Request request) {
        activity.startActivity(new Intent().setClassName(activity, request.callerLocalEntry).putExtra(RESULT_CODE, 0));
        return true;
    }

    /** Hands the app's reply in the intent to the handler; an intent without one is an error intent. */
    public boolean handleIntent(Intent intent, IApiEventHandler handler) {
        if (intent == null || !intent.hasExtra(RESULT_CODE)) {
            handler.onErrorIntent(intent);
            return false;
        }
        Share.Response response = new Share.Response();
        response.errorCode = intent.getIntExtra(RESULT_CODE, 0);
        handler.onResp(response);
        return true;
    }
}
