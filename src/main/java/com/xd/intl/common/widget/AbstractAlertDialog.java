package com.xd.intl.common.widget;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xd.intl.common.R;
import com.xd.sdk.core.ui.BaseDialogFragment;

/**
 * Base of the small alert dialogs: a close icon, the content view a subclass builds, and a left
 * and a right button. getLayoutParams gives the box's width and height; a button whose event has
 * no text is hidden.
 */
public abstract class AbstractAlertDialog extends BaseDialogFragment {

    public abstract View getContentView();

    public abstract int[] getLayoutParams();

    public abstract View.OnClickListener closeEvent();

    public abstract Event leftEvent();

    public abstract Event rightEvent();

    @Override
    public int getLayoutResId() {
        return R.layout.xdg_alert_dialog;
    }

    @Override
    public void initView(View view) {
        View content = getContentView();
        if (content != null) {
            ((ViewGroup) view.findViewById(R.id.fl_alert_content)).addView(content);
        }
        view.findViewById(R.id.iv_alert_close).setOnClickListener(closeEvent());
        bindButton(view.findViewById(R.id.tv_alert_left), leftEvent());
        bindButton(view.findViewById(R.id.tv_alert_right), rightEvent());
        int[] size = getLayoutParams();
        View box = view.findViewById(R.id.ll_alert_box);
        ViewGroup.LayoutParams params = box.getLayoutParams();
        params.width = size[0];
        params.height = size[1];
        box.setLayoutParams(params);
    }

    private static void bindButton(TextView button, Event event) {
        if (event == null || TextUtils.isEmpty(event.text)) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setText(event.text);
        button.setOnClickListener(event.listener);
    }

    /** A button's text and what a tap on it does. */
    public static class Event {
        public final String text;
        public final View.OnClickListener listener;

        public Event(String text, View.OnClickListener listener) {
            this.text = text;
            this.listener = listener;
        }
    }

    /** What the owner of an alert hears: a tap on the left or right button, or on close. */
    public interface AlertClickCallback {
        void onLeftClick();

        void onRightClick();

        void onCloseClick();
    }
}
