/*
 * Opens a web payment page in a custom tab and returns the page's redirect URL as its result:
 * RESULT_OK with EXTRA_URL once a redirect arrives (onNewIntent), RESULT_CANCELED when the user
 * comes back without one, NO_ACTIVITY_EXCEPTION when no browser can open the page. The redirect
 * comes from SchemeCCTActivity, as a new intent or, when that cannot reach this instance, as its
 * local broadcast; on destroy this page tells SchemeCCTActivity to close.
 */
package com.xd.intl.payment.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.xd.intl.common.cct.CustomTabUtils;
import com.xd.sdk.common.cct.WebPayCustomTab;

public class XDWebPayCCTMainActivity extends Activity {
    public static final String EXTRA_ACTION = "extra_action";
    public static final String EXTRA_URL = "extra_url";
    public static final String NO_ACTIVITY_EXCEPTION = "no_activity_exception";

    private boolean tabOpened;

    private final BroadcastReceiver redirectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onNewIntent(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!"action_directWebPay".equals(getIntent().getStringExtra(EXTRA_ACTION))) {
            finish();
            return;
        }
        try {
            tabOpened = new WebPayCustomTab(getIntent().getStringExtra(EXTRA_URL), null)
                    .openCustomTab(this, CustomTabUtils.getChromePackage());
        } catch (ActivityNotFoundException e) {
            tabOpened = false;
        }
        if (!tabOpened) {
            setResult(RESULT_CANCELED, new Intent().putExtra(NO_ACTIVITY_EXCEPTION, true));
            finish();
            return;
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(redirectReceiver,
                new IntentFilter(SchemeCCTActivity.INTENT_ACTION_CCT_REDIRECT));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        manager.unregisterReceiver(redirectReceiver);
        manager.sendBroadcast(new Intent(SchemeCCTActivity.INTENT_ACTION_PAGE_DESTROY));
        super.onDestroy();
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
