/*
 * Shows a confirmation dialog with a title, body text and two labelled buttons, and reports the
 * user's choice to an AlertClickCallback. newInstance stores the four strings in the fragment
 * arguments and keeps the callback in a field. The base dialog then builds itself from
 * getContentView, leftEvent, rightEvent and getLayoutParams. The close icon, the left button and
 * the back key all report onLeftClick, and only the right button reports onRightClick; the close,
 * left and right handlers then dismiss the dialog.
 */
package com.xd.intl.payment.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.xd.sdk.core.utils.ActivityUtils;
import com.xd.sdk.common.utils.Res;
import com.xd.intl.common.widget.AbstractAlertDialog;

public class PromotionExchangeDialog extends AbstractAlertDialog {

    public static final String TAG = PromotionExchangeDialog.class.getSimpleName();

    /**
     * The argument keys share one prefix, so CONFIRM_TITLE is "CONFIRM_TITLE"; they only need to
     * match between newInstance and the getters below.
     */
    private static final String CONFIRM = "CONFIRM";
    private static final String CONFIRM_TITLE = CONFIRM + "_TITLE";
    private static final String CONFIRM_CONTENT = CONFIRM + "_CONTENT";
    private static final String CONFIRM_NEGATIVE = CONFIRM + "_NEGATIVE";
    private static final String CONFIRM_POSITIVE = CONFIRM + "_POSITIVE";

    /**
     * The callback lives only in this field and not in the arguments bundle, so it is absent if
     * the fragment is re-created from its arguments; every use checks it for null.
     */
    private AlertClickCallback mCallback;

    public static PromotionExchangeDialog newInstance(String title,
                                                      String content,
                                                      String leftText,
                                                      String rightText,
                                                      AlertClickCallback callback) {
        PromotionExchangeDialog fragment = new PromotionExchangeDialog();
        fragment.mCallback = callback;
        Bundle bundle = new Bundle();
        bundle.putString(CONFIRM_TITLE, title);
        bundle.putString(CONFIRM_CONTENT, content);
        bundle.putString(CONFIRM_NEGATIVE, leftText);
        bundle.putString(CONFIRM_POSITIVE, rightText);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View getContentView() {
        Activity activity = getActivity();
        // Without a live activity there is nothing to inflate against, so no view is returned.
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return null;
        }
        Bundle bundle = getArguments();
        // The texts come only from the arguments, so a dialog without them closes itself instead
        // of showing empty fields.
        if (bundle == null) {
            dismissAllowingStateLoss();
            return null;
        }
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        // Layout and view ids are looked up by name at runtime through Res.
        View contentView = layoutInflater.inflate(Res.getLayoutId(activity, "tds_promotion_exchange_content"), null, false);
        TextView title = contentView.findViewById(Res.getViewId(activity, "tv_alert_confirm_title"));
        title.setText(bundle.getString(CONFIRM_TITLE));
        TextView content = contentView.findViewById(Res.getViewId(activity, "tv_alert_confirm_content"));
        content.setText(bundle.getString(CONFIRM_CONTENT));
        return contentView;
    }

    @Override
    public View.OnClickListener closeEvent() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon counts as a negative choice, the same as the left button.
                if (mCallback != null) {
                    mCallback.onLeftClick();
                }
                dismissAllowingStateLoss();
            }
        };
    }

    @Override
    public Event leftEvent() {
        return new Event(getArguments().getString(CONFIRM_NEGATIVE), new View.OnClickListener() {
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
        return new Event(getArguments().getString(CONFIRM_POSITIVE), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    mCallback.onRightClick();
                }
                dismissAllowingStateLoss();
            }
        });
    }

    /**
     * The back key is reported as a left click before the base class handles it.
     */
    @Override
    protected void onDialogBackPressed() {
        if (mCallback != null) {
            mCallback.onLeftClick();
        }
        super.onDialogBackPressed();
    }

    @Override
    public int[] getLayoutParams() {
        Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            // A two-element array of zeros is returned when there is no activity to convert
            // dimensions with.
            return new int[2];
        }
        // The width is a fixed 335 dp converted to pixels for the current screen density, and the
        // height follows the content.
        int width = Res.dip2px(activity, 335.0f);
        int height = WindowManager.LayoutParams.WRAP_CONTENT;
        return new int[]{width, height};
    }
}
