/*
 * Receives a data URI, logs it, and forwards the same URL to XDWebPayCCTMainActivity. It listens
 * on a local broadcast for INTENT_ACTION_PAGE_DESTROY so other components can finish it. If the
 * forwarded activity returns RESULT_CANCELED, it rebroadcasts the URL locally as
 * INTENT_ACTION_CCT_REDIRECT. The receiver is registered in onCreate and removed in onDestroy.
 */
package com.xd.intl.payment.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.xd.intl.common.R;
import com.xd.intl.common.tracker.aliyun.PaymentLogger;

public class SchemeCCTActivity extends Activity {

    /**
     * This request code is used for the forward to XDWebPayCCTMainActivity, and onActivityResult
     * does not check it.
     */
    public static final int WEB_PAY_CCT_REDIRECT_REQUEST_CODE = 1002;

    public static final String INTENT_ACTION_CCT_REDIRECT =
            SchemeCCTActivity.class.getSimpleName() + ".action_cctRedirect";

    public static final String INTENT_ACTION_PAGE_DESTROY =
            SchemeCCTActivity.class.getSimpleName() + ".action_pageDestroy";

    private BroadcastReceiver mCloseReceiver;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // On a cancelled result, the data URI this activity was opened with is broadcast locally
        // under INTENT_ACTION_CCT_REDIRECT for any registered receiver.
        if (resultCode == RESULT_CANCELED) {
            Intent redirectIntent = new Intent(INTENT_ACTION_CCT_REDIRECT);
            redirectIntent.putExtra(XDWebPayCCTMainActivity.EXTRA_URL, getIntent().getDataString());
            LocalBroadcastManager.getInstance(SchemeCCTActivity.this).sendBroadcast(redirectIntent);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lets another component close this activity by broadcasting INTENT_ACTION_PAGE_DESTROY
        // through the local broadcast manager.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter(INTENT_ACTION_PAGE_DESTROY));
        mCloseReceiver = receiver;

        String receivedDataString = getIntent().getDataString();
        PaymentLogger.getInstance().receivedWebSchemeData(receivedDataString);

        Intent intent = new Intent(this, XDWebPayCCTMainActivity.class);
        intent.setAction(INTENT_ACTION_CCT_REDIRECT);
        intent.putExtra(XDWebPayCCTMainActivity.EXTRA_URL, receivedDataString);
        // CLEAR_TOP together with SINGLE_TOP reuses an existing XDWebPayCCTMainActivity in the
        // task and delivers this intent to it, instead of stacking a new copy above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        startActivityForResult(intent, WEB_PAY_CCT_REDIRECT_REQUEST_CODE);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    protected void onDestroy() {
        // Unregistering here keeps the local receiver from outliving the activity.
        if (mCloseReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mCloseReceiver);
        }
        super.onDestroy();
    }
}
