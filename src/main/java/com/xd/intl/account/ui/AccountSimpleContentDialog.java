/*
 * Shows an alert with a title, one block of text and left and right buttons, built on
 * AbstractAlertDialog. newInstance puts the texts into the arguments Bundle and keeps the callback
 * in a field. The base dialog then asks for the content view, its size and the button events. Each
 * button handler and the close handler report to the callback when one is set, then dismiss the
 * dialog.
 */
package com.xd.intl.account.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xd.sdk.core.utils.ActivityUtils;
import com.xd.sdk.common.utils.Res;
import com.xd.sdk.core.utils.UIUtils;
import com.xd.intl.common.widget.AbstractAlertDialog;

/**
 * [AccountSimpleContentDialog] 文案为一段文本的 Dialog
 */

public class AccountSimpleContentDialog extends AbstractAlertDialog {
    public static final String TAG = AccountSimpleContentDialog.class.getSimpleName();
    /**
     * Bundle keys that newInstance writes and that getContentView, leftEvent and rightEvent read
     * back.
     */
    private static final String ACCOUNT_TITLE    = "ACCOUNT_TITLE";
    private static final String ACCOUNT_CONTENT  = "ACCOUNT_CONTENT";
    private static final String ACCOUNT_LEFT     = "ACCOUNT_LEFT";
    private static final String ACCOUNT_RIGHT    = "ACCOUNT_RIGHT";

    /**
     * Only newInstance sets this field, and it is not kept in the arguments, so every handler
     * checks it for null before calling it.
     */
    private AlertClickCallback mCallback;

    /**
     * The content is stored as a CharSequence rather than a String so that styled text with link
     * spans can reach the TextView.
     */
    public static AccountSimpleContentDialog newInstance(String title, CharSequence content, String left, String right, AlertClickCallback callback) {
        Bundle bundle = new Bundle();
        bundle.putString(ACCOUNT_TITLE, title);
        bundle.putCharSequence(ACCOUNT_CONTENT, content);
        bundle.putString(ACCOUNT_LEFT, left);
        bundle.putString(ACCOUNT_RIGHT, right);
        AccountSimpleContentDialog fragment = new AccountSimpleContentDialog();
        fragment.setArguments(bundle);
        fragment.mCallback = callback;
        return fragment;
    }

    @Override
    public View.OnClickListener closeEvent() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    mCallback.onCloseClick();
                }
                // dismissAllowingStateLoss lets the dialog close even after the host has saved its
                // state, where a plain dismiss could throw.
                dismissAllowingStateLoss();
            }
        };
    }

    @Override
    public View getContentView() {
        Activity act = getActivity();
        // With no live activity, no view is built and null is returned.
        if (ActivityUtils.isActivityNotAlive(act)) {
            return null;
        }
        View contentView = LayoutInflater.from(act)
                .inflate(Res.getLayoutId(act, "tds_tv_alert_unattach_content"), null, false);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // This replaces the WRAP_CONTENT height set just above, so the content area is always a
        // fixed 132dp tall.
        contentParams.height = Res.dip2px(act, 132);
        contentView.setLayoutParams(contentParams);
        TextView tvTitle = contentView.findViewById(Res.getViewId(act, "tv_alert_un_attach_title"));
        tvTitle.setText(getArguments().getString(ACCOUNT_TITLE));
        TextView tvContent = contentView.findViewById(Res.getViewId(act, "tv_alert_un_attach_content"));
        tvContent.setText(getArguments().getCharSequence(ACCOUNT_CONTENT));
        // Without LinkMovementMethod, clickable spans in the content would show but not respond to
        // taps.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        return contentView;
    }

    @Override
    public int[] getLayoutParams() {
        // If the activity is gone, the array is returned with both entries still 0.
        int params[] = new int[2];
        Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return params;
        }
        int baseWidth = Res.getScreenWidth(activity);
        int layoutWidth = Res.dip2px(activity, 335);
        // Width is 335dp unless that is wider than the screen. For example, at density 3 it is
        // 1005px: on a 1080px screen the width is 1005, and on a 900px screen it is 900 minus 60,
        // which is 840.
        params[0] = layoutWidth > baseWidth ? (baseWidth - UIUtils.INSTANCE.dp2px(20f)) : layoutWidth;
        params[1] = ViewGroup.LayoutParams.WRAP_CONTENT;
        return params;
    }

    @Override
    public Event leftEvent() {
        return new Event(getArguments().getString(ACCOUNT_LEFT), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    mCallback.onLeftClick();
                }
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    public Event rightEvent() {
        return new Event(getArguments().getString(ACCOUNT_RIGHT), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    mCallback.onRightClick();
                }
                dismissAllowingStateLoss();
            }
        });
    }
}
