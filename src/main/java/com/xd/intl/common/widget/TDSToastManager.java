package com.xd.intl.common.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;

/**
 * Shows at most one loading indicator, a small undismissable dialog over the given activity. It
 * is shown and dismissed on the main thread.
 */
public class TDSToastManager {
    private static final TDSToastManager INSTANCE = new TDSToastManager();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Dialog loadingDialog;

    public static TDSToastManager instance() {
        return INSTANCE;
    }

    public void showLoading(final Activity activity) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                dismissDialog();
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                loadingDialog = new Dialog(activity);
                loadingDialog.setContentView(new ProgressBar(activity));
                loadingDialog.setCancelable(false);
                loadingDialog.show();
            }
        });
    }

    public void dismiss() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                dismissDialog();
            }
        });
    }

    private void dismissDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }
}
