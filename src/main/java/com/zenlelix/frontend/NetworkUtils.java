/*
 * Static helpers that read ActivityManager or ConnectivityManager on every call and keep no state.
 * One helper decides whether this app's process counts as background from its importance. The
 * others classify the active network or look for any connected network. hasNetworkConnection only
 * fetches the manager and delegates to hasActiveNetwork. The methods that take a manager treat
 * null as unknown and fall back to defaultValue or false.
 */
package com.zenlelix.frontend;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.epicgames.ue4.GameActivity;

import java.util.List;

public class NetworkUtils {
    /**
     * App是否在后台
     */
    public static boolean isAppInBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // Starts true, so if no running process matches the package name the app counts as in the
        // background.
        boolean isInBackground = true;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Only entries whose process name equals the package name are considered. If several
            // match, the last one decides the result.
            if (appProcess.processName.equals(context.getPackageName())) {
                String processName = appProcess.processName;
                int importance = appProcess.importance;
                // Only FOREGROUND or VISIBLE importance yields false. Any other importance, such
                // as a service-level one, counts as background, the same as BACKGROUND.
                if (importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                    isInBackground = true;
                } else if (importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        || importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                    isInBackground = false;
                } else {
                    isInBackground = true;
                }
            }
        }
        GameActivity.Log.c(isInBackground ? "Java isBackground true" : "Java isBackground false");
        return isInBackground;

    }

    /**
     * Looks only at the active network. Mobile, WiMAX and Bluetooth count as cellular, while Wi-Fi
     * and Ethernet do not. Any other type, a null manager, or no active network returns
     * defaultValue. For example, a null manager with defaultValue true gives true.
     */
    public static boolean isCellularNetwork(ConnectivityManager manager, boolean defaultValue) {

        if (manager != null) {
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info != null) {
                switch (info.getType()) {
                    case ConnectivityManager.TYPE_MOBILE:
                    case ConnectivityManager.TYPE_WIMAX:
                    case ConnectivityManager.TYPE_BLUETOOTH:
                        return true;
                    case ConnectivityManager.TYPE_WIFI:
                    case ConnectivityManager.TYPE_ETHERNET:
                        return false;
                    default:
                        return defaultValue;
                }
            }
        }

        return defaultValue;
    }

    /**
     * Returns true only when an active network exists and reports isAvailable. A missing manager
     * or no active network gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        } else {
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null) {
                return false;
            } else {
                return info.isAvailable();
            }
        }
    }

    public static boolean hasNetworkConnection(Context context) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return hasActiveNetwork(mConnectivityManager);
    }

    /**
     * Scans every network the manager lists, not just the active one. It returns true at the first
     * CONNECTED network of one of the five listed types. Connected networks of other types are
     * ignored, and an empty or null array gives false.
     */
    public static boolean hasActiveNetwork(ConnectivityManager manager) {
        if (manager != null) {
            NetworkInfo[] info = manager.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        if (info[i].getType() == ConnectivityManager.TYPE_WIFI
                                || info[i].getType() == ConnectivityManager.TYPE_WIMAX
                                || info[i].getType() == ConnectivityManager.TYPE_ETHERNET
                                || info[i].getType() == ConnectivityManager.TYPE_MOBILE
                                || info[i].getType() == ConnectivityManager.TYPE_BLUETOOTH) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
}
