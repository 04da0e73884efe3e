package com.tapsdk.moment.view;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tapsdk.moment.R;

/**
 * Stand-in for the moment library's no-network dialog (not in the tree): a message with a refresh
 * and a close button; below a notch it keeps clear of the cut-out.
 */
class NetworkErrorDialog extends Dialog {
    interface RefreshCallback {
        void onClose();

        void onRefresh();
    }

    NetworkErrorDialog(Activity activity, boolean isNotch, RefreshCallback callback) {
        super(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(0, isNotch ? (int) (30 * activity.getResources().getDisplayMetrics().density) : 0, 0, 0);
        TextView message = new TextView(activity);
        message.setText(R.string.moment_network_error);
        Button refresh = new Button(activity);
        refresh.setText(R.string.moment_network_refresh);
        refresh.setOnClickListener(v -> callback.onRefresh());
        Button close = new Button(activity);
        close.setText(R.string.moment_dialog_cancel);
        close.setOnClickListener(v -> {
            dismiss();
            callback.onClose();
        });
        layout.addView(message);
        layout.addView(refresh);
        layout.addView(close);
        setContentView(layout);
    }
}
