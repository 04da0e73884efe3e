package com.taptapshare;

import android.app.Activity;

/** Stand-in for the maker's SDK 3 share check; answers as a device where the vendor's app is installed. */
public class TapTapShareUtil {
    public static boolean checkTapTapInstall(Activity activity) {
        return true;
    }
}
