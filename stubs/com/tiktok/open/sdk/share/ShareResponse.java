package com.tiktok.open.sdk.share;

import android.os.Bundle;

/** Stand-in for the TikTok open SDK's share result. */
public class ShareResponse {
    public int subErrorCode;
    public String errorMsg;
    public Bundle extras;

    public boolean isSuccess() {
        return subErrorCode == 0;
    }
}
