package com.tiktok.open.sdk.core.appcheck;

import android.content.Context;

/** Stand-in for the TikTok open SDK's app check, on a device where TikTok is installed. */
public class TikTokAppCheckUtil {
    public static boolean isTikTokAppInstalled(Context context) {
        return true;
    }
}
