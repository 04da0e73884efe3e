package com.tapsdk.moment;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Base64;

import com.xd.sdk.common.utils.Res;
import com.xd.sdk.core.utils.DeviceUtils;

import java.nio.charset.StandardCharsets;

/** Stand-in for the moment library's helpers (not in the tree): resources by name and facts about the device. */
public class Utils {
    private static final String[] NETWORK_NAMES = {"NONE", "WIFI", "MOBILE", "OTHER"};

    public static int getLayoutId(Activity activity, String name) {
        return Res.getLayoutId(activity, name);
    }

    public static int getViewId(Activity activity, String name) {
        return Res.getViewId(activity, name);
    }

    public static int getDrawable(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "drawable", activity.getPackageName());
    }

    /** 0 no network, 1 Wi-Fi, 2 mobile, 3 another kind. */
    @SuppressWarnings("deprecation")
    public static int getNetworkState(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : info.getType() == ConnectivityManager.TYPE_MOBILE ? 2 : 3;
    }

    public static String getNetworkStateString(Context context) {
        return NETWORK_NAMES[getNetworkState(context)];
    }

    public static String getHardware() {
        return Build.HARDWARE;
    }

    public static String getScreenResolution(Activity activity) {
        return DeviceUtils.getScreenResolution(activity);
    }

    public static String decodeFromBase64(String text) {
        return new String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
