package com.kwai.opensdk.sdk.utils;

import android.content.Context;

/** Stand-in for the Kuaishou open SDK's app checks, on a device where both Kuaishou apps are installed. */
public class KwaiPlatformUtil {
    public static String[] validateAppInstalled(Context context, String[] platforms) {
        return platforms;
    }

    public static String getPlatformPackageName(String platform) {
        return "nebula_app".equals(platform) ? "com.kuaishou.nebula" : "com.smile.gifmaker";
    }
}
