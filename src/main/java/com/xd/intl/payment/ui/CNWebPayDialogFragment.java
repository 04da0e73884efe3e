/*
 * Shows a payment web page inside a rounded dialog and turns what the page does into calls on a
 * WebPayCallback. The page reports back in three ways: navigations whose URL contains #success or
 * #cancel, JSON messages sent through the injected window._xd_jsbridge.invoke into the xd_android
 * interface and on to mHandler, and order-logging calls on XDWebInterface. JSON that reaches
 * onJSJsonDataCall is dispatched by handleJSCallbackData. Non-web URLs are handed to other apps,
 * and intent: URLs are launched only when their scheme matches the list fetched in onCreate. The
 * close button, the URL markers and the JS results all dismiss the dialog after reporting. Layout
 * is resized for the orientation when the view is built and again on configuration changes.
 */
package com.xd.intl.payment.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Outline;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xd.intl.common.base.CommonJSHandler;
import com.xd.intl.common.base.ICommonJSInterface;
import com.xd.intl.common.base.ICommonMessageHandler;
import com.xd.intl.common.base.NetRespObserver;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.callback.OnNetReqResultListener;
import com.xd.sdk.common.net.Api;
import com.xd.intl.common.tracker.aliyun.PaymentLogger;
import com.xd.sdk.core.utils.ActivityUtils;
import com.xd.sdk.core.utils.EnvHelper;
import com.xd.sdk.common.utils.Res;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.sdk.core.utils.UIUtils;
import com.xd.intl.common.widget.SafeDialogFragment;
import com.xd.intl.common.widget.TDSToastManager;
import com.xd.intl.common.widget.TDSWebView;
import com.xd.intl.payment.R;
import com.xd.sdk.payment.entities.WebSchemesConfig;
import com.xd.intl.payment.payjs.XDPayJSInterface;
import com.xd.sdk.payment.service.OSSWebSchemeApiService;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.net.URISyntaxException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CNWebPayDialogFragment extends SafeDialogFragment implements ICommonMessageHandler {

    public static final String TAG = "CNWebPayDialogFragment";
    private static final String ARGUMENT_TITLE = "argument_title";
    private static final String ARGUMENT_URL = "argument_url";
    /**
     * Passed to the loading indicator as its timeout in loadWebView; the indicator is otherwise
     * removed when progress reaches 100 or the error view appears.
     */
    private static final int TIME_OUT = 5000;
    private ImageView ivClose;
    /**
     * Starts as the argument URL and is overwritten by every navigation seen in
     * shouldOverrideUrlLoading. The error view's retry therefore reloads the last URL the page
     * navigated to, not necessarily the first one.
     */
    private String currentLoadUrl;
    private WebPayCallback webPayCallback;
    protected TDSWebView containerWebView;
    protected LinearLayout netErrorView;
    protected TextView netErrorTextView;
    /**
     * Created in initView and released in onDestroy. It carries bridge data from methodInvoke and
     * schedules the close-button fallback.
     */
    private CommonJSHandler<CNWebPayDialogFragment> mHandler;
    /**
     * The values of these action constants are matched against the "name" field of bridge JSON in
     * handleJSCallbackData.
     */
    private static final String JS_ACTION_HANDLE_CLOSE_BUTTON = "action_handleCloseButton";
    private static final String JS_ACTION_HANDLE_CLOSE_BUTTON_BY_OWN = "action_handleCloseButtonByOwn";
    private static final String JS_ACTION_OPEN_BROWSER = "action_openBrowser";
    private static final String JS_ACTION_PAYMENT_RESULT = "action_paymentResult";
    private static final String JS_ACTION_PAYMENT_CANCEL = "action_paymentCancel";
    /**
     * Values of data.result for action_paymentResult. Any other number is reported as a failure
     * carrying that number as its code.
     */
    private static final int JS_PAYMENT_RESULT_CANCEL = 0;
    private static final int JS_PAYMENT_RESULT_SUCCESS = 1;
    /**
     * Built once, on the first hide of the close button, and reused. Each later hide removes the
     * pending copy before posting it again.
     */
    private Runnable mCloseButtonHideFallbackRunnable;
    /**
     * Stays null until fetchOSSWebSchemeData succeeds. While it is null or empty,
     * handleSchemeIntent launches nothing.
     */
    private List<String> androidSchemesData;

    /**
     * Empty or null title and URL are left out of the arguments. initView then reads the URL as
     * "", and loadWebView loads nothing.
     */
    public static CNWebPayDialogFragment newInstance(String title, String url) {
        Bundle arguments = new Bundle();
        CNWebPayDialogFragment fragment = new CNWebPayDialogFragment();
        fragment.setArguments(arguments);
        if (!TextUtils.isEmpty(title)) {
            arguments.putString(ARGUMENT_TITLE, title);
        }
        if (!TextUtils.isEmpty(url)) {
            arguments.putString(ARGUMENT_URL, url);
        }
        return fragment;
    }

    private void initView(View view) {
        // Must exist before the JS interfaces are registered below, because methodInvoke forwards
        // through it.
        mHandler = new CommonJSHandler<>(this);
        ivClose = view.findViewById(R.id.iv_close);
        // The close button counts as a user cancel: payCancel is reported before the dialog goes
        // away.
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webPayCallback != null) {
                    webPayCallback.payCancel();
                }
                dismissAllowingStateLoss();
            }
        });

        netErrorView = view.findViewById(R.id.netErrorView);
        netErrorTextView = view.findViewById(R.id.netErrorTextView);
        containerWebView = view.findViewById(R.id.containerWebView);
        final Activity activity = getActivity();
        // If the activity is gone, the method returns here. The WebView is then left unconfigured
        // and no page is loaded.
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }
        Bundle args = getArguments();
        if (args != null) {
            currentLoadUrl = args.getString(ARGUMENT_URL, "");
        }
        containerWebView.setBackgroundColor(Color.TRANSPARENT);
        // Clipping the WebView to an 8dp rounded outline rounds the page content itself, not just
        // the background. This works together with the transparent background set above.
        containerWebView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                int width = view.getWidth();
                int height = view.getHeight();
                //左、上、右、下顺时针 所需的角度
                outline.setRoundRect(0, 0, width, height,
                        UIUtils.INSTANCE.dp2px(getActivity(), 8.0F));
            }
        });
        containerWebView.setClipToOutline(true);
        containerWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress 100 ends the loading indicator that loadWebView showed.
                if (newProgress == 100) {
                    // 把加载中的菊花去掉
                    TDSToastManager.instance().dismiss();
                    if (EnvHelper.isLogDebuggable()) {
                        TDSLogger.d("WebPayDialogFragment: onPageLoadingCompleted().");
                    }
                }
            }
        });
        containerWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                TDSLogger.i("inject interface on start");
                // Injected on every page start so each newly loaded page has window._xd_jsbridge.
                // Its invoke(urlString) forwards to the xd_android interface registered below and
                // logs any failure to the page console instead of throwing.
                String jsMethodInvoke =
                        "javascript:;(function (window) {\n" +
                                "  window._xd_jsbridge = {\n" +
                                "    invoke: function (urlString) {\n" +
                                "      try {\n" +
                                "             window.xd_android.methodInvoke(urlString)" +
                                "      } catch (error) {\n" +
                                "        console.error('xd-jsbridge error::', error)\n" +
                                "      }\n" +
                                "    },\n" +
                                "  };\n" +
                                "})(window);";
                containerWebView.evaluateJavascript(jsMethodInvoke, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        TDSLogger.i("inject interface value: " + value);
                    }
                });
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (EnvHelper.isLogDebuggable()) {
                    TDSLogger.d("TDSWebView onReceivedError: errorCode = " + errorCode
                            + ", description = " + description + ", failingUrl = " + failingUrl);
                }
                //api23以下需要自己处理错误界面
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return;
                }
                // Loading about:blank replaces the failed page's content before the native error
                // view is shown on top.
                view.loadUrl("about:blank");
                showErrorView();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Failures of subresources such as images or scripts are ignored. Only a
                // main-frame failure swaps in the error view.
                if (request.isForMainFrame()) { // 对于其 Html 的请求失败，我们才进行错误显示跳转页面
                    view.loadUrl("about:blank");
                    showErrorView();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (EnvHelper.isLogDebuggable()) {
                    TDSLogger.d("TDSWebView shouldOverrideUrlLoading: url = " + url);
                }
                // Records every URL, including the #success and #cancel ones, before deciding what
                // to do with it.
                currentLoadUrl = url;
                // 渠道支付完成后返回的链接中带有 #success 关键字
                if (url.contains("#success")) {
                    if (webPayCallback != null) {
                        webPayCallback.payCompleted();
                    }
                } else if (url.contains("#cancel")) {
                    if (webPayCallback != null) {
                        webPayCallback.payCancel();
                    }
                } else {
                    // URLs without a marker are routed by scheme. false lets the WebView load the
                    // URL, and true means it was handled or blocked.
                    return handlerShouldOverrideUrlLoading(url);
                }
                dismissAllowingStateLoss();
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        // Registered as XDWebInterface. The page calls these to record order-creation steps, and
        // each call goes straight to PaymentLogger without affecting the dialog.
        containerWebView.addJavascriptInterface(new XDPayJSInterface() {
            @JavascriptInterface
            @Override
            public void logCreateOrder(String orderNo, String xdOrderNo, String cpOrderNo) {
                PaymentLogger.getInstance().logWebCreateOrder(orderNo, xdOrderNo, cpOrderNo);
            }

            @JavascriptInterface
            @Override
            public void logOrderCreateSuccess(String orderNo, String xdOrderNo, String cpOrderNo) {
                PaymentLogger.getInstance().logWebOrderCreateSuccess(orderNo, xdOrderNo, cpOrderNo);
            }

            @JavascriptInterface
            @Override
            public void logOrderCreateFailed(String orderNo, String xdOrderNo, String cpOrderNo, String msg) {
                PaymentLogger.getInstance().logWebOrderCreateFailed(orderNo, xdOrderNo, cpOrderNo, msg);
            }
        }, "XDWebInterface");
        containerWebView.addJavascriptInterface(new ICommonJSInterface() {
            @JavascriptInterface
            @Override
            public void methodInvoke(@Nullable String data) {
                if (mHandler != null) {
                    mHandler.sendJSMethodInvokeData(data);
                }
            }
        }, "xd_android");
        // Runs before the error view is hidden and wired, but the error view only becomes visible
        // later, from an error callback.
        loadWebView();
        netErrorTextView.setText(Res.getStringValue(activity, "tds_network_error_retry"));
        netErrorView.setVisibility(View.GONE);
        // Retry reloads currentLoadUrl, shows the loading indicator again and hides the error
        // overlay.
        netErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadWebView();
                netErrorView.setVisibility(View.GONE);
            }
        });

        // Only landscape is adjusted at creation time; portrait uses the sizes from the layout
        // file until an orientation change calls adaptScreenPortrait.
        Resources res = getResources();
        if (res != null) {
            Configuration conf = res.getConfiguration();
            if (conf != null && conf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                adaptScreenLandscape();
            }
        }
    }

    /**
     * Called on first show and on each retry. It does nothing when the activity is not alive or
     * currentLoadUrl is empty, so no loading indicator is shown in those cases.
     */
    private void loadWebView() {
        Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }
        if (!TextUtils.isEmpty(currentLoadUrl)) {
            containerWebView.loadUrl(currentLoadUrl);
            TDSToastManager.instance().showLoading(activity, TIME_OUT);
        }
    }

    /**
     * The loading indicator is dismissed first so it does not stay on top of the retry view.
     */
    private void showErrorView() {
        TDSToastManager.instance().dismiss();
        netErrorView.setVisibility(View.VISIBLE);
    }


    private boolean handlerShouldOverrideUrlLoading(String url) {
        // step1: http或https直接 WebView 加载
        if (URLUtil.isNetworkUrl(url) || URLUtil.isJavaScriptUrl(url)) {
            return false;
        }
        // step2: 非 http或https外部处理
        Uri uri;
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
        // step3: 处理 Intent scheme
        if ("intent".equals(uri.getScheme())) {
            return handleSchemeIntent(url);
        }
        // step4: 使用 ACTION_VIEW 处理
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
            return true;
        } catch (Exception e) {
            TDSLogger.e("handlerShouldOverrideUrlLoading error: " + e.getMessage());
        }
        // Reached only when startActivity threw; the URL is still reported as handled, so the
        // WebView does not try to load it.
        return true;
    }

    /**
     * Every path returns true, so the WebView never loads an intent: URL itself.
     */
    private boolean handleSchemeIntent(String url) {
        Intent intent = null;
        try {
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException e) {
            TDSLogger.e("handleSchemeIntent parse uri error: " + e.getMessage());
        }
        // A parse failure leaves intent null, and the URL is swallowed.
        if (intent == null) {
            return true;
        }
        // Adding BROWSABLE limits resolution to activities that accept links from a browser.
        // Clearing the component and selector means the target is resolved only from action, data
        // and categories, never from a class named in the URL.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
        String scheme = intent.getScheme();
        // An entry matches when it contains the intent's scheme as a substring. If no entry
        // matches, or the list has not arrived, nothing is started.
        if (androidSchemesData != null && androidSchemesData.size() > 0) {
            for (int i = 0; i < androidSchemesData.size(); i++) {
                String androidScheme = androidSchemesData.get(i);
                if (androidScheme != null && androidScheme.length() > 0
                        && scheme != null && scheme.length() > 0 && androidScheme.contains(scheme)) {
                    try {
                        // step1: 使用匹配的 scheme 拉起页面
                        startActivity(intent);
                        return true;
                    } catch (ActivityNotFoundException e) {
                        TDSLogger.e("handleSchemeIntent will try to guide to Google Play due to the error: " + e.getMessage());
                        String packageName = intent.getPackage();
                        if (!TextUtils.isEmpty(packageName)) {
                            try {
                                // step2: 尝试跳转到 Google Play
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                                return true;
                            } catch (Exception e1) {
                                TDSLogger.e("handleSchemeIntent try to guide to Google Play error: " + e1.getMessage());
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * The result arrives on the main thread, the same thread the WebViewClient callbacks use to
     * read androidSchemesData. A null config keeps the previous list, and a failure only logs, so
     * intent URLs stay blocked.
     */
    protected void fetchOSSWebSchemeData() {
        Api.getInstance().getService("https://cdn.example/", OSSWebSchemeApiService.class)
                .fetchOSSWebSchemesData()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetRespObserver(new OnNetReqResultListener<WebSchemesConfig>() {
                    @Override
                    public void onSuccess(WebSchemesConfig webSchemesConfig) {
                        if (webSchemesConfig != null) {
                            androidSchemesData = webSchemesConfig.intentSchemes;
                        }
                    }

                    @Override
                    public void onFailure(int code, @NonNull XDGError error) {
                        TDSLogger.e("fetchOSSWebSchemeData had an error: " + error.getMessage());
                    }
                }));
    }

    /**
     * Can be null; every callback use below checks for null first.
     */
    public void setWebPayCallback(WebPayCallback webPayCallback) {
        this.webPayCallback = webPayCallback;
    }

    public interface WebPayCallback {
        /**
         * 支付完成
         */
        void payCompleted();

        /**
         * 支付取消
         */
        void payCancel();

        /**
         * 支付失败
         *
         * @param code
         * @param message
         */
        void payFailed(int code, String message);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Started here, before the view exists, so the scheme list may already be loaded when the
        // page first navigates to an intent: URL.
        fetchOSSWebSchemeData();
    }

    @Override
    public void onStart() {
        // Called before super.onStart(), which for a DialogFragment is where the dialog window is
        // shown.
        setupDialogFullScreen();
        super.onStart();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The page view is logged before the WebView is set up and loaded.
        PaymentLogger.getInstance().callPaymentPage();
        initView(view);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.xdg_dialog_web_pay_cn, container, false);
    }

    @Override
    public void onDestroy() {
        // Released before the WebView is destroyed. The reference is kept, so the null checks
        // elsewhere do not catch a released handler.
        if (mHandler != null) {
            mHandler.release();
        }
        if (containerWebView != null) {
            // Nulled after destroy so later lifecycle calls do not touch a destroyed WebView
            // through this field.
            containerWebView.destroy();
            containerWebView = null;
        }
        super.onDestroy();
    }

    /**
     * 横屏自适应
     */
    private void adaptScreenLandscape() {
        try {
            // Landscape uses a fixed 530 x 337 dp box with zero margins for both the WebView and
            // the error view.
            int width = UIUtils.INSTANCE.dp2px(530f);
            int height = UIUtils.INSTANCE.dp2px(337f);
            ViewGroup.LayoutParams netErrorViewlayoutParams = netErrorView.getLayoutParams();
            netErrorViewlayoutParams.width = width;
            netErrorViewlayoutParams.height = height;
            if (netErrorViewlayoutParams instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) netErrorViewlayoutParams).setMargins(0, 0, 0, 0);
            }
            ViewGroup.LayoutParams containerWebViewLayoutParams = containerWebView.getLayoutParams();
            containerWebViewLayoutParams.width = width;
            containerWebViewLayoutParams.height = height;
            if (containerWebViewLayoutParams instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) containerWebViewLayoutParams).setMargins(0, 0, 0, 0);
            }
            // The portrait rules are removed first so they do not conflict. The close button then
            // sits on the WebView's top-end corner instead of above it.
            ViewGroup.LayoutParams closeLayoutParams = ivClose.getLayoutParams();
            if (closeLayoutParams instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) closeLayoutParams).removeRule(RelativeLayout.ALIGN_PARENT_END);
                ((RelativeLayout.LayoutParams) closeLayoutParams).removeRule(RelativeLayout.ABOVE);
                ((RelativeLayout.LayoutParams) closeLayoutParams).addRule(RelativeLayout.ALIGN_TOP, containerWebView.getId());
                ((RelativeLayout.LayoutParams) closeLayoutParams).addRule(RelativeLayout.ALIGN_END, containerWebView.getId());
            }
        } catch (Exception e) {
            e.printStackTrace();
            TDSLogger.e("adaptScreenLandscape error: " + e.getMessage());
        }
    }

    /**
     * 竖屏自适应
     */
    private void adaptScreenPortrait() {
        try {
            // Portrait uses full width with 10dp side margins and a 413dp height. For example, on
            // a 360dp-wide screen the content is 340dp wide.
            int height = UIUtils.INSTANCE.dp2px(413f);
            int margin = UIUtils.INSTANCE.dp2px(10f);
            ViewGroup.LayoutParams netErrorViewlayoutParams = netErrorView.getLayoutParams();
            netErrorViewlayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            netErrorViewlayoutParams.height = height;
            if (netErrorViewlayoutParams instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) netErrorViewlayoutParams).setMargins(margin, 0, margin, 0);
            }
            ViewGroup.LayoutParams containerWebViewLayoutParams = containerWebView.getLayoutParams();
            containerWebViewLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            containerWebViewLayoutParams.height = height;
            if (containerWebViewLayoutParams instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) containerWebViewLayoutParams).setMargins(margin, 0, margin, 0);
            }
            // The landscape rules are removed first. The close button then goes back above the
            // WebView at the parent's end.
            ViewGroup.LayoutParams closeLayoutParams = ivClose.getLayoutParams();
            if (closeLayoutParams instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) closeLayoutParams).removeRule(RelativeLayout.ALIGN_TOP);
                ((RelativeLayout.LayoutParams) closeLayoutParams).removeRule(RelativeLayout.ALIGN_END);
                ((RelativeLayout.LayoutParams) closeLayoutParams).addRule(RelativeLayout.ALIGN_PARENT_END);
                ((RelativeLayout.LayoutParams) closeLayoutParams).addRule(RelativeLayout.ABOVE, containerWebView.getId());
            }
        } catch (Exception e) {
            e.printStackTrace();
            TDSLogger.e("adaptScreenPortrait error: " + e.getMessage());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any orientation other than landscape, including undefined, is treated as portrait.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            adaptScreenLandscape();
        } else {
            adaptScreenPortrait();
        }
    }

    /**
     * The expected shape is {"name": action, "data": ...}. The type of data depends on the action:
     * a URL string, an object, or a boolean. Unknown names are ignored, and malformed JSON is
     * logged without closing the dialog.
     */
    private void handleJSCallbackData(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            TDSLogger.e("handleJSCallbackData jsonStr is empty");
            return;
        }
        if (EnvHelper.isLogDebuggable()) {
            TDSLogger.d("handleJSCallbackData jsonStr: " + jsonStr);
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            String actionName = jsonObject.optString("name");
            if (JS_ACTION_OPEN_BROWSER.equals(actionName)) {
                String data = jsonObject.optString("data");
                openBrowser(data);
            } else if (JS_ACTION_HANDLE_CLOSE_BUTTON.equals(actionName) || JS_ACTION_HANDLE_CLOSE_BUTTON_BY_OWN.equals(actionName)) {
                JSONObject dataJsonObject = jsonObject.optJSONObject("data");
                if (dataJsonObject != null) {
                    // A missing isShow counts as show. A missing duration becomes 0, so a hide
                    // without a duration is undone on the next handler turn.
                    boolean isShow = dataJsonObject.optBoolean("isShow", true);
                    long duration = dataJsonObject.optLong("duration");
                    handleCloseButton(isShow, duration);
                } else {
                    TDSLogger.e("handle close button parse jsonStr error: data is null.");
                }
            } else if (JS_ACTION_PAYMENT_CANCEL.equals(actionName)) {
                // A missing or non-boolean data value reads as false, and handlePaymentCancel then
                // does nothing.
                boolean isCancel = jsonObject.optBoolean("data");
                handlePaymentCancel(isCancel);
            } else if (JS_ACTION_PAYMENT_RESULT.equals(actionName)) {
                JSONObject dataJsonObject = jsonObject.optJSONObject("data");
                if (dataJsonObject != null) {
                    // A missing result reads as 0, which is reported as a cancel.
                    int result = dataJsonObject.optInt("result");
                    String msg = dataJsonObject.optString("msg");
                    handlePaymentResult(result, msg);
                } else {
                    TDSLogger.e("handle payment result parse jsonStr error: data is null.");
                }
            }
        } catch (JSONException e) {
            TDSLogger.e("handleJSCallbackData parse jsonStr error: " + e.getMessage());
        } catch (Exception e) {
            TDSLogger.e("handleJSCallbackData error: " + e.getMessage());
        }
    }

    /**
     * Hiding starts a fallback: after duration milliseconds, a synthetic
     * action_handleCloseButtonByOwn message with isShow true goes through the same handler entry
     * the page uses, which shows the button again. For example, a hide with duration 3000 followed
     * by another hide at 1000 ms restarts the wait, so the button reappears at 4000 ms.
     */
    private void handleCloseButton(boolean isShow, long duration) {
        if (isShow) {
            ivClose.setVisibility(View.VISIBLE);
        } else {
            ivClose.setVisibility(View.GONE);
            //  fallback mechanism，close button recover
            if (mHandler != null) {
                if (null == mCloseButtonHideFallbackRunnable) {
                    mCloseButtonHideFallbackRunnable = new Runnable() {
                        @Override
                        public void run() {
                            JSONObject jsonData = new JSONObject();
                            try {
                                jsonData.put("name", JS_ACTION_HANDLE_CLOSE_BUTTON_BY_OWN);
                                JSONObject fakeDataJson = new JSONObject();
                                fakeDataJson.put("isShow", true);
                                jsonData.put("data", fakeDataJson);
                            } catch (JSONException e) {
                                // ignored
                            }
                            if (mHandler != null)
                                mHandler.sendJSMethodInvokeData(jsonData.toString());
                        }
                    };
                } else {
                    mHandler.removeCallbacks(mCloseButtonHideFallbackRunnable);
                }
                // A show request from the page does not cancel this post, so the fallback still
                // fires later and shows the already visible button again.
                mHandler.postDelayed(mCloseButtonHideFallbackRunnable, duration);
            }
        }
    }

    private void openBrowser(String url) {
        if (!TextUtils.isEmpty(url)) {
            // The URL is handed to whichever app handles ACTION_VIEW for it, outside the dialog.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    private void handlePaymentCancel(boolean isCancel) {
        // Only a true value cancels; false leaves the dialog open and reports nothing.
        if (isCancel) {
            if (webPayCallback != null) {
                webPayCallback.payCancel();
            }
            dismissAllowingStateLoss();
        }
    }

    private void handlePaymentResult(int result, String msg) {
        if (webPayCallback != null) {
            if (result == JS_PAYMENT_RESULT_CANCEL) {
                webPayCallback.payCancel();
            } else if (result == JS_PAYMENT_RESULT_SUCCESS) {
                webPayCallback.payCompleted();
            } else {
                webPayCallback.payFailed(result, msg);
            }
        }
        // The dialog is dismissed even when no callback is set, so any payment result closes the
        // page.
        dismissAllowingStateLoss();
    }

    @Override
    protected void onDialogBackPressed() {
        // A back press is reported as a cancel before the base class handles it.
        if (webPayCallback != null) {
            webPayCallback.payCancel();
        }
        super.onDialogBackPressed();
    }

    @Override
    public void onJSJsonDataCall(@Nullable String data) {
        handleJSCallbackData(data);
    }
}
