/*
 * Target of notification taps that carry a url: it sets a full-screen container as its content,
 * then passes the intent's "url" extra in a Bundle to openWebView in portrait mode. When the
 * intent or the extra is missing or empty, the activity finishes at once.
 */
package com.xd.intl.common.firebase.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.xd.sdk.common.utils.Res;

public class NotificationActivity extends FragmentActivity {
    private final String TAG = "NotificationActivity";

    private void initView() {
        FrameLayout flContent = new FrameLayout(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Res looks the view id up by its resource name at runtime.
        flContent.setId(Res.getViewId(this, "tds_fl_content"));
        flContent.setLayoutParams(layoutParams);
        setContentView(flContent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();

        String openUrl = "";
        Intent intent = getIntent();
        boolean isOpen = false;
        if (intent != null) {
            openUrl = intent.getStringExtra("url");

            if (!TextUtils.isEmpty(openUrl)) {
                Bundle bundle = new Bundle();
                bundle.putString("url", openUrl);
                isOpen = true;
                openWebView(this, bundle, true);

            }
        }
        // With no usable url, closing here keeps an empty frame from staying on screen.
        if (!isOpen) {
            finish();
        }
    }

    public void openWebView(FragmentActivity activity, Bundle  bundle, boolean portrait) {
    }


}
