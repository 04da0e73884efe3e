/*
 * Opens a payment URL in XDWebPayCCTMainActivity and turns the activity result into WebPayCallback
 * calls. onCreate reads the URL from the arguments, then either reports an error for an empty URL
 * or starts the activity with request code 1001. onActivityResult maps the result and dismisses
 * the fragment on every path. Success or cancel is decided by the "result" parameter in the
 * returned URL's query or fragment.
 */
package com.xd.intl.payment.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.xd.intl.common.tracker.aliyun.PaymentLogger;
import com.xd.sdk.core.utils.HttpUtils;
import com.xd.intl.common.widget.SafeDialogFragment;

public class WebPaymentFragment extends SafeDialogFragment {
    public static final String TAG = "WebPaymentFragment";

    private static final String EXTRA_PAYMENT_URL = "extra_payment_url";

    /**
     * Null when there are no arguments or the key is missing; onCreate treats null and empty
     * alike.
     */
    private String mPaymentUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent();

        // Logged whether or not the URL turns out to be usable.
        PaymentLogger.getInstance().callPaymentPage();
        if (TextUtils.isEmpty(mPaymentUrl)) {
            if (mWebPayCallback != null) {
                mWebPayCallback.payError("web pay url is empty!");
            }
            dismissAllowingStateLoss();
        } else {
            Intent intent = new Intent(getActivity(), XDWebPayCCTMainActivity.class);
            intent.putExtra(XDWebPayCCTMainActivity.EXTRA_ACTION, "action_directWebPay");
            intent.putExtra(XDWebPayCCTMainActivity.EXTRA_URL, mPaymentUrl);
            // 1001 must match the check in onActivityResult, which reports any other request code
            // as an error.
            startActivityForResult(intent, 1001);
        }
    }

    private void handleIntent() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mPaymentUrl = bundle.getString(EXTRA_PAYMENT_URL);
        }
    }

    private WebPayCallback mWebPayCallback;

    public static WebPaymentFragment newInstance(String url, WebPayCallback webPayCallback) {
        WebPaymentFragment fragment = new WebPaymentFragment();
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_PAYMENT_URL, url);
        fragment.setArguments(bundle);
        fragment.setPaymentCallback(webPayCallback);
        // Kept across the activity's recreation: the page is not opened again and the callback stays.
        fragment.setRetainInstance(true);
        return fragment;
    }

    public void setPaymentCallback(WebPayCallback webPayCallback) {
        mWebPayCallback = webPayCallback;
    }

    @Override
    public void onDestroyView() {
        // A retained dialog is only hidden while its activity is recreated; its dismiss message
        // would otherwise remove the fragment once it is shown again.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 1001) {
            if (mWebPayCallback != null) {
                mWebPayCallback.payError("Invalid request code: " + requestCode);
            }
            dismissAllowingStateLoss();
            return;
        }

        // The NO_ACTIVITY_EXCEPTION flag is checked before the result code, so it is reported as
        // an error even alongside RESULT_OK.
        if (data != null && data.getBooleanExtra(XDWebPayCCTMainActivity.NO_ACTIVITY_EXCEPTION, false)) {
            if (mWebPayCallback != null) {
                mWebPayCallback.payError("unsupported Chrome Custom Tabs Service.");
            }
            dismissAllowingStateLoss();
            return;
        }

        // Result codes other than OK and CANCELED report nothing and only dismiss.
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String resultUrl = data.getStringExtra(XDWebPayCCTMainActivity.EXTRA_URL);
                onWebPaymentComplete(resultUrl);
            } else {
                if (mWebPayCallback != null) {
                    mWebPayCallback.payError("result data is empty.");
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            if (mWebPayCallback != null) {
                mWebPayCallback.payCancel();
            }
        }
        dismissAllowingStateLoss();
    }


    private void onWebPaymentComplete(String resultUrl) {
        if (resultUrl != null) {
            Uri uri = Uri.parse(resultUrl);
            // Query and fragment parameters are merged, and the fragment wins on duplicate keys;
            // for example, "?result=cancel#result=success" gives "success".
            Bundle paramsBundle = HttpUtils.parseUrlQueryString(uri.getQuery());
            paramsBundle.putAll(HttpUtils.parseUrlQueryString(uri.getFragment()));
            // Any other "result" value, including a missing one, is reported as an error with that
            // value, for example "payment error result is null".
            String r = paramsBundle.getString("result");
            if ("success".equals(r)) {
                if (mWebPayCallback != null) {
                    mWebPayCallback.payCompleted();
                }
            } else if ("cancel".equals(r)) {
                if (mWebPayCallback != null) {
                    mWebPayCallback.payCancel();
                }
            } else {
                if (mWebPayCallback != null) {
                    mWebPayCallback.payError("payment error result is " + r);
                }
            }
        } else {
            if (mWebPayCallback != null) {
                mWebPayCallback.payError("redirect url is empty.");
            }
        }
    }
    
    /**
     * Each path through onCreate or onActivityResult calls at most one of these methods.
     */
    public interface WebPayCallback {
        void payCompleted();

        void payCancel();

        void payError(String errorMsg);
    }
}
