package com.tds.common.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;

import com.xd.sdk.core.permission.XDPermissionManager;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the maker's common library's permission request (not in the tree). It asks through
 * the program's XDPermissionManager: permissions already granted answer at once; otherwise the
 * config's "intent" dialog comes first, and a refusal brings its "tip" dialog, which can open the
 * app's settings. The callback hears the result of the request.
 */
public class TdsPermission {
    private final Activity activity;
    private PermissionConfig config;
    private String[] permissions = new String[0];

    private TdsPermission(Activity activity) {
        this.activity = activity;
    }

    public static TdsPermission with(Fragment fragment) {
        return new TdsPermission(fragment.getActivity());
    }

    public TdsPermission forwardSetting(PermissionConfig config) {
        this.config = config;
        return this;
    }

    public TdsPermission permission(String[] permissions) {
        this.permissions = permissions;
        return this;
    }

    public void request(RequestPermissionCallback callback) {
        List<String> missing = XDPermissionManager.checkPermissions(activity, permissions);
        if (missing.isEmpty() || config == null) {
            XDPermissionManager.requestPermissions(activity, permissions, callback);
            return;
        }
        new AlertDialog.Builder(activity).setTitle(config.intentTitle).setMessage(config.intentReason)
                .setNegativeButton(config.cancel, (d, w) -> callback.onResult(false, Collections.emptyList(), missing))
                .setPositiveButton(config.intentConfirm, (d, w) -> XDPermissionManager.requestPermissions(activity, permissions,
                        (allGranted, granted, denied) -> {
                            if (!allGranted) {
                                new AlertDialog.Builder(activity).setTitle(config.tipTitle).setMessage(config.tipReason)
                                        .setNegativeButton(config.cancel, null)
                                        .setPositiveButton(config.tipConfirm, (d2, w2) -> XDPermissionManager.openAppSettings(activity))
                                        .show();
                            }
                            callback.onResult(allGranted, granted, denied);
                        }))
                .setCancelable(false)
                .show();
    }
}
