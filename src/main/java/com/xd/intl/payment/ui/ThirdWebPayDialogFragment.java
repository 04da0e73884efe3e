/*
 * Shows a full-screen web view dialog for a payment page and routes the links the page opens to
 * other apps. At creation it downloads a list of allowed intent schemes. While the page loads,
 * http(s) and javascript URLs load in place, a URL containing "#success" dismisses the dialog,
 * "intent:" links launch only when their scheme appears in that list, and any other scheme opens
 * with ACTION_VIEW. Each dismissal passes through onDismiss, which opens
 * DialogPaymentResultConfirm with the trade number and the payment callback.
 */
package com.xd.intl.payment.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;

import com.xd.intl.common.R;
import com.xd.intl.common.base.NetRespObserver;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.callback.OnNetReqResultListener;
import com.xd.sdk.common.net.Api;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.intl.common.widget.TDSToastManager;
import com.xd.intl.common.widget.TDSWebView;
import com.xd.sdk.common.widget.WebViewDialogFragment;
import com.xd.sdk.payment.callback.LegacyPaymentCallback;
import com.xd.sdk.payment.entities.WebSchemesConfig;
import com.xd.sdk.payment.service.OSSWebSchemeApiService;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.net.URISyntaxException;
import java.util.List;

public class ThirdWebPayDialogFragment extends WebViewDialogFragment {
    /**
     * Read from the arguments in onViewCreated and passed to the result dialog on dismiss.
     */
    private String tradeNo;

    private static final String KEY_TRADE_NUMBER = "key_for_trade_number";

    public static ThirdWebPayDialogFragment newInstance(String webUrl, String tradeNo, LegacyPaymentCallback<Object> paymentCallback) {
        ThirdWebPayDialogFragment fragment = new ThirdWebPayDialogFragment();
        Bundle bundle = new Bundle();
        // Null values are left out of the bundle, so later lookups return null or the given
        // default.
        if (webUrl != null) {
            bundle.putString("argument_url", webUrl);
        }

        if (tradeNo != null) {
            bundle.putString(KEY_TRADE_NUMBER, tradeNo);
        }
        fragment.setArguments(bundle);
        // Like the trade number, the callback is kept only as a field, not in the arguments.
        fragment.setPaymentCallback(paymentCallback);
        return fragment;
    }

    private LegacyPaymentCallback<Object> paymentCallback;

    public void setPaymentCallback(LegacyPaymentCallback<Object> paymentCallback) {
        this.paymentCallback = paymentCallback;
    }

    /**
     * Filled asynchronously by fetchOSSWebSchemeData and stays null until that request succeeds;
     * while it is null, every "intent:" link is consumed without launching anything.
     */
    private List<String> androidSchemesData;

    private void fetchOSSWebSchemeData() {
        // The request runs on an IO thread and the result arrives on the main thread, where the
        // field is written; a failure is only logged and leaves the list as it was.
        Api.getInstance().getService(
                "https://website.cdn.example/",
                OSSWebSchemeApiService.class).fetchOSSWebSchemesData()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetRespObserver<>(
                        new OnNetReqResultListener<WebSchemesConfig>() {
                            @Override
                            public void onFailure(int errorCode, @NonNull XDGError error) {
                                TDSLogger.e("fetchOSSWebSchemeData had an error: " + error.getMessage());
                            }

                            @Override
                            public void onSuccess(WebSchemesConfig data) {
                                if (data != null) {
                                    androidSchemesData = data.intentSchemes;
                                }
                            }
                        }
                ));
    }

    private void handleIntentExtra() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            tradeNo = bundle.getString(KEY_TRADE_NUMBER, null);
        }
    }

    private boolean handleSchemeIntent(String schemeUrl) {
        Intent intent = null;
        try {
            // URI_INTENT_SCHEME parses the "intent:" form, including its package, into an Intent;
            // a parse error leaves intent null, and the method still returns true.
            intent = Intent.parseUri(schemeUrl, Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException e) {
            TDSLogger.e("handleSchemeIntent parse uri error: " + e.getMessage());
        }

        if (intent != null) {
            // The parsed intent is limited to browsable activities, and its explicit component and
            // selector are cleared, so it can only reach apps that accept browser links.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            String scheme = intent.getScheme();
            if (androidSchemesData != null && androidSchemesData.size() > 0) {

                for (int i = 0; i < androidSchemesData.size(); i++) {
                    String schemeItem = androidSchemesData.get(i);
                    if (schemeItem != null && schemeItem.length() > 0
                            && scheme != null && scheme.length() > 0
                            && schemeItem.contains(scheme)) {
                        // A successful launch returns at once. If no app handles it, the market
                        // details page for the intent's package is tried, and if that also fails
                        // the loop moves on to the next entry.
                        try {
                            startActivity(intent);
                            return true;
                        } catch (ActivityNotFoundException e) {
                            TDSLogger.e("handleSchemeIntent will try to guide to Google Play due to the error: " + e.getMessage());
                            String packageName = intent.getPackage();
                            if (!TextUtils.isEmpty(packageName)) {
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("market://details?id=" + packageName)));
                                    return true;
                                } catch (Exception ne) {
                                    TDSLogger.e("handleSchemeIntent try to guide to Google Play error: " + ne.getMessage());
                                }
                            }
                        }
                    }
                }
            }
        }
        // Every path, including no match or no list, reports the URL as handled, so the web view
        // never loads an "intent:" URL itself.
        return true;
    }

    private boolean handlerShouldOverrideUrlLoading(String url) {
        // http, https and javascript URLs stay inside the web view.
        if (URLUtil.isNetworkUrl(url) ||
                URLUtil.isJavaScriptUrl(url)) {
            return false;
        }

        Uri uri = null;
        try {
            uri = Uri.parse(url);
        } catch (Exception e) {
            TDSLogger.e("handlerShouldOverrideUrlLoading parse uri error: " + e.getMessage());
            // A URL that cannot be parsed is blocked rather than loaded.
            return true;
        }
        if (uri == null) {
            return false;
        }

        String scheme = uri.getScheme();
        if ("intent".equals(scheme)) {
            return handleSchemeIntent(url);
        }

        // Any other scheme, such as "mailto:" or an app's own scheme, is handed to the system; the
        // URL counts as handled even when no app takes it.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
            return true;
        } catch (Exception e) {
            TDSLogger.e("handlerShouldOverrideUrlLoading error: " + e.getMessage());
        }

        return true;
    }

    private void initWebView() {
        containerWebView.setWebViewClientDelegate(new TDSWebView.TDSWebViewClientDelegate() {
            @Override
            public void doUpdateVisitedHistory(String url, boolean isReload) {
            }

            @Override
            public boolean shouldOverrideUrlLoading(String url) {
                if (url != null) {
                    // A URL containing "#success" closes the dialog, which in turn opens the
                    // result check dialog through onDismiss.
                    if (url.contains("#success")) {
                        dismissAllowingStateLoss();
                        return false;
                    }
                    return handlerShouldOverrideUrlLoading(url);
                }
                return false;
            }

            @Override
            public void onPageLoadingCompleted() {
                TDSToastManager.instance().dismiss();
            }

            @Override
            public void onReceivedTitle(String title) {
            }

            @Override
            public void showErrorView() {
                // A load error hides the loading toast and shows the network error view.
                TDSToastManager.instance().dismiss();
                netErrorView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets a full-screen style without a title here in onCreate, before the dialog is built.
        setStyle(STYLE_NO_TITLE, R.style.xdgThemeFullScreenDialog);

        // The scheme list is requested as soon as the fragment is created; "intent:" links clicked
        // before it arrives are not launched.
        fetchOSSWebSchemeData();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // tradeNo is read here so that onDismiss has it to pass on.
        handleIntentExtra();
        initWebView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs on every dismissal: after "#success", from the close icon, or from the back icon at
        // the start of history.
        showCheckPaymentResultDialog();
        super.onDismiss(dialog);
    }

    private void showCheckPaymentResultDialog() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        DialogPaymentResultConfirm dialog = DialogPaymentResultConfirm.newInstance(tradeNo, paymentCallback);
        if (!dialog.isAdded()) {
            // Shown through the host activity's platform fragment manager.
            dialog.show(activity.getFragmentManager(), "DialogPaymentResultConfirm");
        }
    }

    @Override
    public void initView(View view) {
        super.initView(view);

        webCloseImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissAllowingStateLoss();
            }
        });

        webBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back icon walks back through the web view's history and closes the dialog
                // only once there is no earlier page.
                if (containerWebView.canGoBack()) {
                    containerWebView.goBack();
                } else {
                    dismissAllowingStateLoss();
                }
            }
        });
    }
}
