package com.tiktok.open.sdk.share;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the TikTok open SDK's share API, on a device where TikTok is installed: TikTok
 * accepts a share and replies by starting the request's result activity with code 0 (sent).
 */
public class ShareApi {
    private static final String RESULT_CODE = "tiktok_share_result_code";

    private final Activity activity;

    public ShareApi(Activity activity) {
        this.activity = activity;
    }

    public boolean share(ShareRequest request) {
        activity.startActivity(new Intent().setClassName(request.packageName, request.resultActivityFullPath)
                .putExtra(RESULT_CODE, 0));
        return true;
    }

    /** The reply the intent carries, or null when it carries none. */
    public ShareResponse getShareResponseFromIntent(Intent intent) {
        if (intent == null || !intent.hasExtra(RESULT_CODE)) {
            return null;
        }
        ShareResponse response = new ShareResponse();
        response.subErrorCode = intent.getIntExtra(RESULT_CODE, 0);
        return response;
    }
}
