package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the QQ SDK's API, on a device where QQ is installed: QQ accepts each share and the
 * listener hears that it was sent, with the request as the response.
 */
public class Tencent {
    public final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public static Tencent createInstance(String appId, Context context, String authority) {
        return new Tencent(appId);
    }

    public static void resetQQAppInfoCache() {
    }

    /** Whether the user let the app use the device's data; QQ's SDK keeps it for its own calls. */
    public static boolean isPermissionGranted;

    public static void setIsPermissionGranted(boolean granted) {
        isPermissionGranted = granted;
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public boolean isQQInstalled(Context context) {
        return true;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        send(params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        send(params, listener);
    }

    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
        send(params, listener);
    }

    private void send(Bundle params, IUiListener listener) {
        if (listener != null) {
            listener.onComplete(params);
        }
    }
}
