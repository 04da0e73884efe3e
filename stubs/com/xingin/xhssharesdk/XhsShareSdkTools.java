package com.xingin.xhssharesdk;

import android.content.Context;

/** Stand-in for the Xiaohongshu share SDK's app check, on a device where the app is installed. */
public class XhsShareSdkTools {
    public static boolean isXhsInstalled(Context context) {
        return true;
    }
}
