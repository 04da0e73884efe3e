/*
 * Title and URL travel in the arguments Bundle that newInstance fills, and initView reads them
 * back. initView then binds the views and wires the close and back buttons. It gives TDSWebView a
 * delegate that shows the error view and, when no title was passed, takes the page's title. The
 * URL is loaded last, and only if it is not empty.
 */
package com.xd.sdk.common.widget;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.xd.intl.common.widget.TDSWebView;
import com.xd.sdk.common.R;
import com.xd.sdk.core.ui.BaseDialogFragment;

/**
 * A full-screen dialog showing one web page (an agreement, a help or pay page) with a back and a
 * close button, the page's title and a tap-to-retry error view. Subclasses read the views through
 * the protected fields after super.initView.
 */
public class WebViewDialogFragment extends BaseDialogFragment {

    public static final String TAG = "WebViewDialogFragment";

    /**
     * Keys of the arguments Bundle; they are protected, so subclasses can read the same values.
     */
    protected static final String ARGUMENT_TITLE = "argument_title";
    protected static final String ARGUMENT_URL = "argument_url";

    /**
     * Each view field is null before initView, and stays null when the layout has no view with
     * that id. That is why every use below checks for null.
     */
    protected TDSWebView containerWebView;
    protected ImageView webBackImageView;
    protected ImageView webCloseImageView;
    protected TextView titleTextView;
    protected View netErrorView;

    /** An empty title is replaced by the page's own title once it loads. */
    public static WebViewDialogFragment newInstance(String title, String url) {
        WebViewDialogFragment fragment = new WebViewDialogFragment();
        // Kept in the arguments rather than in fields, so the system restores both values when it
        // recreates the fragment.
        Bundle args = new Bundle();
        args.putString(ARGUMENT_TITLE, title);
        args.putString(ARGUMENT_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.xdg_dialog_web_view;
    }

    @Override
    public void initView(View view) {
        containerWebView = view.findViewById(R.id.web_view);
        webBackImageView = view.findViewById(R.id.iv_back);
        webCloseImageView = view.findViewById(R.id.iv_close);
        titleTextView = view.findViewById(R.id.tv_title);
        netErrorView = view.findViewById(R.id.ll_web_error);
        Bundle args = getArguments();
        // Without arguments, title and url are both null. The page title then fills the header,
        // and nothing is loaded.
        final String title = args == null ? null : args.getString(ARGUMENT_TITLE);
        final String url = args == null ? null : args.getString(ARGUMENT_URL);
        if (titleTextView != null) {
            titleTextView.setText(title);
        }
        if (webCloseImageView != null) {
            webCloseImageView.setOnClickListener(v -> dismissAllowingStateLoss());
        }
        if (webBackImageView != null) {
            // Back moves through the page's history first and closes the dialog only from the
            // first page.
            webBackImageView.setOnClickListener(v -> {
                if (containerWebView != null && containerWebView.canGoBack()) {
                    containerWebView.goBack();
                } else {
                    dismissAllowingStateLoss();
                }
            });
        }
        // With no WebView, only the close and back buttons are set up. Error handling and loading
        // are skipped.
        if (containerWebView == null) {
            return;
        }
        if (netErrorView != null) {
            // Hides the error view before reloading; showErrorView makes it visible again when
            // TDSWebView reports another error.
            netErrorView.setOnClickListener(v -> {
                netErrorView.setVisibility(View.GONE);
                containerWebView.reload();
            });
        }
        containerWebView.setWebViewClientDelegate(new TDSWebView.TDSWebViewClientDelegate() {
            @Override
            public void doUpdateVisitedHistory(String url, boolean isReload) {
            }

            @Override
            public void onReceivedTitle(String pageTitle) {
                // title is the value read in initView. TextUtils.isEmpty treats null as empty, so
                // newInstance("", url) and missing arguments both show the page's own title.
                if (TextUtils.isEmpty(title) && titleTextView != null) {
                    titleTextView.setText(pageTitle);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(String url) {
                return false;
            }

            @Override
            public void onPageLoadingCompleted() {
            }

            @Override
            public void showErrorView() {
                if (netErrorView != null) {
                    netErrorView.setVisibility(View.VISIBLE);
                }
            }
        });
        // A null or empty URL leaves the WebView blank.
        if (!TextUtils.isEmpty(url)) {
            containerWebView.loadUrl(url);
        }
    }
}
