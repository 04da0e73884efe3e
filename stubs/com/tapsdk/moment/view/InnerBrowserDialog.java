package com.tapsdk.moment.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Stand-in for the moment library's in-game browser (not in the tree): a full-screen web view. A
 * web link that matches one of the allowed URL patterns opens inside it (any web link when none are
 * given); a link whose scheme is one of the allowed protocols goes to the app that handles it; any
 * other link is not followed.
 */
class InnerBrowserDialog {
    private List<String> allowProtocols = new ArrayList<>();
    private List<Pattern> allowUrls = new ArrayList<>();

    void setAllowProtocols(List<String> allowProtocols) {
        this.allowProtocols = allowProtocols;
    }

    void setAllowUrls(List<Pattern> allowUrls) {
        this.allowUrls = allowUrls;
    }

    void loadUrl(Activity activity, Uri uri) {
        WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri url = request.getUrl();
                if (allowProtocols.contains(url.getScheme())) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, url));
                    return true;
                }
                return !("http".equals(url.getScheme()) || "https".equals(url.getScheme())) || !allowed(url.toString());
            }
        });
        Dialog dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
        dialog.setContentView(webView);
        dialog.setOnDismissListener(d -> webView.destroy());
        dialog.show();
        webView.loadUrl(uri.toString());
    }

    private boolean allowed(String url) {
        for (Pattern pattern : allowUrls) {
            if (pattern.matcher(url).find()) {
                return true;
            }
        }
        return allowUrls.isEmpty();
    }
}
