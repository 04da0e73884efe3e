/*
 * A WebView that enables JavaScript and DOM storage in both constructors and forwards page events
 * to a single delegate. setWebViewClientDelegate installs a new WebViewClient and WebChromeClient
 * that both wrap the same delegate. Each call replaces any clients set before. Load errors reach
 * the delegate only for the main frame.
 */
package com.xd.intl.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebView with JavaScript and DOM storage on that reports page events to one delegate.
 */
public class TDSWebView extends WebView {

    public interface TDSWebViewClientDelegate {
        void doUpdateVisitedHistory(String url, boolean isReload);

        void onReceivedTitle(String title);

        /** True when the delegate handled the url and the page should not load it. */
        boolean shouldOverrideUrlLoading(String url);

        void onPageLoadingCompleted();

        /** The main page failed to load. */
        void showErrorView();
    }

    public TDSWebView(Context context) {
        // Passes through the two-argument constructor, so the settings are applied in one place.
        this(context, null);
    }

    public TDSWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
    }

    /**
     * The delegate is used without null checks in every handler, so it must not be null.
     */
    public void setWebViewClientDelegate(final TDSWebViewClientDelegate delegate) {
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning the delegate's answer means true stops the WebView from loading the
                // url itself.
                return delegate.shouldOverrideUrlLoading(request.getUrl().toString());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                delegate.onPageLoadingCompleted();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Failures of sub-resources such as images or scripts are ignored; only a failed
                // main page shows the error view.
                if (request.isForMainFrame()) {
                    delegate.showErrorView();
                }
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                delegate.doUpdateVisitedHistory(url, isReload);
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                delegate.onReceivedTitle(title);
            }
        });
    }
}
