package com.tds.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;

/** Stand-in for the maker's common library's device facts (not in the tree); it reads the device. */
public class DeviceUtils {
    public static String getAndroidId(Context context) {
        return com.xd.sdk.core.utils.DeviceUtils.getAndroidId(context);
    }

    /** Total memory in bytes. */
    public static long getDeviceTotalRam(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info.totalMem;
    }

    /** Total size of the data partition in bytes. */
    public static long getDeviceTotalRom(Context context) {
        return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
    }

    public static boolean isAppExist(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
