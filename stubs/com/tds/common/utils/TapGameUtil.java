package com.tds.common.utils;

import android.content.Context;

/** Stand-in for the maker's SDK 3 app check; answers as a device where the vendor's app is installed. */
public class TapGameUtil {
    public static boolean isTapTapInstalled(Context context) {
        return true;
    }
}
