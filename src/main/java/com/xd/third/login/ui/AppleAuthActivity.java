/*
 * Shows the Apple web sign-in page in a TDSWebView and reports the outcome on the
 * "broadcast_apple_auth" local broadcast channel. It uses the same codes as BaseAuthActivity: 0
 * for success, 1 for cancel and -1 for failure. The page URL comes from the intent's
 * EXTRA_BUNDLE_URL extra. When the web view reaches a URL containing "apple/web/token", the "code"
 * and "token" query parameters are read from it and broadcast, and the activity finishes. The back
 * button and the system back key first step back through web history and only report a cancel when
 * there is none; the close button cancels at once.
 */
package com.xd.third.login.ui;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.xd.intl.common.base.SafeNotchScreenBaseActivity;
import com.xd.sdk.core.utils.SimpleLocalBroadcastManager;
import com.xd.intl.common.widget.TDSToastManager;
import com.xd.intl.common.widget.TDSWebView;
import com.xd.third.login.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Apple 用户授权界面类
 */

public class AppleAuthActivity extends SafeNotchScreenBaseActivity {
    /**
     * The sign-in task has to register its receiver under this same name to get results from this
     * screen.
     */
    public static final String APPLE_AUTH_BROADCAST_NAME = "broadcast_apple_auth";
    /**
     * Keys of the success map; either value may be null when only the other one was present in the
     * URL.
     */
    public static final String APPLE_AUTH_CODE = "xdg_apple_code";
    public static final String APPLE_AUTH_TOKEN = "xdg_apple_token";
    private TDSWebView webView;
    private String currentUrl;
    private LinearLayout llErrorView;

    private String extractUriParamsByName(String uri, String name) {
        // Returns null when the URL lacks the parameter; Uri decodes any percent-encoding in the
        // value.
        return Uri.parse(uri).getQueryParameter(name);
    }

    @Override
    public int getContentLayoutResId() {
        return R.layout.xd_tl_activity_apple_web_auth;
    }

    @Override
    public void initView(@NonNull View contentView) {
        // 处理参数
        Intent intent = getIntent();
        // A missing intent or extra leaves currentUrl null, which the emptiness check at the end
        // of initView turns into a failure result.
        if (intent != null) {
            currentUrl = intent.getStringExtra(BaseAuthActivity.EXTRA_BUNDLE_URL);
        }

        // 界面元素初始化
        ImageView ivBack = contentView.findViewById(R.id.iv_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    // Code 1 is read as cancel by the receiving task.
                    SimpleLocalBroadcastManager.getBroadCastManager(APPLE_AUTH_BROADCAST_NAME)
                            .sendBroadcast(1);
                    finish();
                }
            }
        });
        ImageView ivClose = contentView.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SimpleLocalBroadcastManager.getBroadCastManager(APPLE_AUTH_BROADCAST_NAME)
                        .sendBroadcast(1);
                finish();
            }
        });

        llErrorView = contentView.findViewById(R.id.ll_error_view);
        webView = contentView.findViewById(R.id.wv_auth_container);
        webView.setWebViewClientDelegate(new TDSWebView.TDSWebViewClientDelegate() {
            @Override
            public void onReceivedTitle(String title) {
                // do nothing!
            }

            @Override
            public boolean shouldOverrideUrlLoading(String url) {
                // The callback URL is recognized only by this substring, whatever the host.
                if (!TextUtils.isEmpty(url) && url.contains("apple/web/token")) {
                    // 0. 解析参数
                    String code = extractUriParamsByName(url, "code");
                    String token = extractUriParamsByName(url, "token");
                    // Fails only when both values are empty; a URL with just one of them still
                    // counts as success.
                    if ((code == null || code.length() == 0) && (token == null || token.length() == 0)) {
                        SimpleLocalBroadcastManager.getBroadCastManager(APPLE_AUTH_BROADCAST_NAME)
                                .sendBroadcast(-1, Collections.<String, Object>singletonMap("reason", "Apple authorization's result has empty value"));
                        finish();
                    } else {
                        // 1. 发送result
                        Map<String, Object> resultMap = new HashMap<String, Object>();
                        resultMap.put(APPLE_AUTH_CODE, code);
                        resultMap.put(APPLE_AUTH_TOKEN, token);
                        // Sent before finish(), so the waiting task gets the result while this
                        // screen closes.
                        SimpleLocalBroadcastManager.getBroadCastManager(APPLE_AUTH_BROADCAST_NAME).sendBroadcast(0, resultMap);
                        // 2. 结束自我Activity
                        finish();
                    }
                }
                // Returns false on every path, including after a result has been sent.
                return false;
            }

            @Override
            public void onPageLoadingCompleted() {
                // Dismisses the loading indicator that the error-view retry shows.
                TDSToastManager.instance().dismiss();
            }

            @Override
            public void showErrorView() {
                // The error view stays visible until it is tapped, which retries the load.
                llErrorView.setVisibility(View.VISIBLE);
            }

            @Override
            public void doUpdateVisitedHistory(String url, boolean isReload) {
                // do nothing
            }
        });
        llErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The retry reloads the URL from the intent rather than the page that failed, and
                // the loading indicator stays up until onPageLoadingCompleted.
                llErrorView.setVisibility(View.GONE);
                TDSToastManager.instance().showLoading(AppleAuthActivity.this);
                webView.loadUrl(currentUrl);
            }
        });

        // An empty or missing URL is reported as failure -1 with a reason, and the screen closes
        // without loading anything.
        if (!TextUtils.isEmpty(currentUrl)) {
            webView.loadUrl(currentUrl);
        } else {
            SimpleLocalBroadcastManager
                    .getBroadCastManager(APPLE_AUTH_BROADCAST_NAME)
                    .sendBroadcast(-1, Collections.<String, Object>singletonMap("reason", "web authorization url is empty."));
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Behaves like the back button: it steps back through web history first and reports a
        // cancel only when there is no history left.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            SimpleLocalBroadcastManager
                    .getBroadCastManager(APPLE_AUTH_BROADCAST_NAME)
                    .sendBroadcast(1);
            // The default back handling closes the activity after the cancel has been sent.
            super.onBackPressed();
        }
    }
}
