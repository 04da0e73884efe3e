package com.xd.intl.common.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;

import com.xd.intl.common.utils.ToastUtils;

/**
 * Shows at most one loading indicator, a small undismissable dialog over the given activity. It
 * is shown and dismissed on the main thread; one shown with a time limit closes itself when the
 * time is up. Short text messages go through ToastUtils.
 */
public class TDSToastManager {
    private static final TDSToastManager INSTANCE = new TDSToastManager();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Dialog loadingDialog;
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            dismissDialog();
        }
    };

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

    /**
     * A timeoutMs above 0 closes the indicator after that many milliseconds.
     */
    public void showLoading(final Activity activity, final int timeoutMs) {
        showLoading(activity);
        if (timeoutMs > 0) {
            // Queued after the show, whose dismissDialog would otherwise cancel it.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    handler.postDelayed(timeout, timeoutMs);
                }
            });
        }
    }

    public void showShortMessage(final Context context, final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showShort(context, message);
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
        handler.removeCallbacks(timeout);
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }
}
