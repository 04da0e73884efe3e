/*
 * Opens a web payment page in a custom tab and returns the page's redirect URL as its result:
 * RESULT_OK with EXTRA_URL once a redirect arrives (onNewIntent), RESULT_CANCELED when the user
 * comes back without one, NO_ACTIVITY_EXCEPTION when no browser can open the page.
 */
package com.xd.intl.payment.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import com.xd.intl.common.cct.CustomTabUtils;
import com.xd.intl.common.cct.XDCustomTab;

public class XDWebPayCCTMainActivity extends Activity {
    public static final String EXTRA_ACTION = "extra_action";
    public static final String EXTRA_URL = "extra_url";
    public static final String NO_ACTIVITY_EXCEPTION = "no_activity_exception";

    private boolean tabOpened;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!"action_directWebPay".equals(getIntent().getStringExtra(EXTRA_ACTION))) {
            finish();
            return;
        }
        try {
            tabOpened = new XDCustomTab(getIntent().getStringExtra(EXTRA_URL), null)
                    .openCustomTab(this, CustomTabUtils.getChromePackage());
        } catch (ActivityNotFoundException e) {
            tabOpened = false;
        }
        if (!tabOpened) {
            setResult(RESULT_CANCELED, new Intent().putExtra(NO_ACTIVITY_EXCEPTION, true));
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_URL, intent.getStringExtra(EXTRA_URL)));
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (tabOpened) {
            // The first resume follows the tab's launch; the next one means the user came back.
            tabOpened = false;
        } else if (!isFinishing()) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }
}
