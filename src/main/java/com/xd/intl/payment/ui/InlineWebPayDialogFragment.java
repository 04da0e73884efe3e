/*
 * Shows an inline web payment page in a full-screen dialog. The page's JavaScript submits the
 * chosen order parameters through a bridge, this code creates the order on the server, and the
 * returned pay URL and trade number are handed to ThirdWebPayDialogFragment before this dialog
 * closes. initView looks up the views, and initWebView reads the arguments stored by newInstance
 * and loads the page. Bridge calls arrive on a WebView background thread and are posted as
 * Messages to MyHandler, which runs them on the main thread. Closing with the icon reports cancel
 * code 1, and a page load error shows a view that reloads the last URL when tapped.
 */
package com.xd.intl.payment.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.xd.intl.common.base.AbstractSubscriber;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.callback.CallbackStub;
import com.xd.intl.common.global.GlobalUserStore;
import com.xd.sdk.core.utils.ActivityUtils;
import com.xd.sdk.core.utils.CheckClickHelper;
import com.xd.sdk.common.utils.Res;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.intl.common.widget.TDSToastManager;
import com.xd.intl.common.widget.TDSWebView;
import com.xd.sdk.common.widget.WebViewDialogFragment;
import com.xd.intl.payment.R;
import com.xd.sdk.payment.callback.LegacyPaymentCallback;
import com.xd.sdk.payment.entities.CheckPayResult;
import com.xd.sdk.payment.entities.InlineWebPayConfig;
import com.xd.sdk.payment.entities.InlineWebPayJsCallbackParams;
import com.xd.sdk.payment.impl.TDSGlobalPaymentComponent;
import com.xd.intl.payment.js.XDGInlineWebPayJavascriptInterface;
import com.xd.intl.payment.wallet.XDGPaymentResult;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;

public class InlineWebPayDialogFragment extends WebViewDialogFragment implements View.OnClickListener {

    /**
     * Bundle keys for the game-side order data that newInstance stores and initWebView reads back,
     * with "" as the default.
     */
    private static final String KEY_GAME_ORDER_ID = "key_for_game_order_id";
    private static final String KEY_GAME_EXT = "key_for_game_ext";
    private static final String KEY_ROLE_ID = "key_for_game_role_id";
    private static final String KEY_SERVER_ID = "key_for_game_server_id";
    /**
     * Name under which the bridge object is exposed to the page's JavaScript.
     */
    private static final String BRIDGE_NAME = "XDInlineWebPay";
    private static final String LOG_TAG = "InlineWebPayDialogFragment";

    /**
     * Message codes that MyHandler switches on to choose between creating an order and showing a
     * toast.
     */
    private static final int MESSAGE_SUBMIT_ORDER = 0;
    private static final int MESSAGE_SHOW_TOAST = 1;

    private ImageView ivClose;
    private TDSWebView webContainer;
    private LinearLayout llWebError;
    /**
     * Starts as the argument URL and is replaced with every URL the page navigates to, so a reload
     * from the error view reopens the last page visited.
     */
    private String currentLoadUrl;
    private String gameOrderId;
    private String gameExt;
    private String roleId;
    private String serverId;

    private LegacyPaymentCallback<Object> paymentCallback;
    /**
     * Created at the end of initView on the main thread, so its messages are handled there.
     */
    private MyHandler mainThreadHandler;

    public InlineWebPayDialogFragment() {
    }

    /**
     * Each value is stored only when non-null; missing ones are read back as "" in initWebView.
     */
    public static InlineWebPayDialogFragment newInstance(String url, String gameOrderId, String roleId, String serverId, String ext, LegacyPaymentCallback<Object> callback) {
        InlineWebPayDialogFragment fragment = new InlineWebPayDialogFragment();
        Bundle args = new Bundle();
        if (url != null) {
            args.putString("argument_url", url);
        }
        if (gameOrderId != null) {
            args.putString(KEY_GAME_ORDER_ID, gameOrderId);
        }
        if (roleId != null) {
            args.putString(KEY_ROLE_ID, roleId);
        }
        if (serverId != null) {
            args.putString(KEY_SERVER_ID, serverId);
        }
        if (ext != null) {
            args.putString(KEY_GAME_EXT, ext);
        }
        fragment.setArguments(args);
        fragment.setPaymentCallback(callback);
        return fragment;
    }

    /**
     * orderParams is the JSON string the page sent through the bridge; it is saved unchanged on
     * success so the selections can be restored later.
     */
    private void createInternalWebPayOrder(final String orderParams) {
        // A repeated submission within CheckClickHelper's guard is dropped before any parsing or
        // network call.
        if (CheckClickHelper.antiShakeClickWithTips()) {
            return;
        }
        InlineWebPayJsCallbackParams params = null;
        try {
            params = new Gson().fromJson(orderParams, InlineWebPayJsCallbackParams.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        // This covers malformed JSON and also a null or empty string, for which Gson returns null;
        // the user sees a failure toast and the dialog stays open.
        if (params == null) {
            TDSToastManager.instance().showShortMessage(getActivity(), Res.getStringValue(getActivity(), "tds_pay_fail"));
            TDSLogger.e("handle web order params error, params is null");
            return;
        }

        // Combines the role, server, game order id and ext from the arguments, the current user's
        // id, and the page's channel, currency, SKU, sub-channel, region and price fields.
        TDSGlobalPaymentComponent.getInstance()
                .createInlinePayOrder(roleId, serverId, params.channelType, params.currency, 0, gameOrderId, 1, params.productSkuCode, gameExt, GlobalUserStore.INSTANCE.getCurrentXDUser().getId(), params.subChannelCode, params.region, params.price, params.priceAmountMicros)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AbstractSubscriber<>(new CallbackStub<CheckPayResult>() {
                    @Override
                    public void onCallback(CheckPayResult payResult, XDGError error) {
                        TDSLogger.i("create inline web pay order result: " + payResult);
                        TDSToastManager.instance().dismiss();

                        // Success needs both a result and no error; any other combination goes to
                        // the failure branch.
                        if (payResult != null && error == null) {
                            //重新载入三方支付界面之前，把选择好的参数保留
                            InlineWebPayConfig.getInstance().saveUserSelectedParams(orderParams);

                            // The third-party dialog gets the same callback, so it reports the
                            // final payment outcome, not this fragment.
                            ThirdWebPayDialogFragment thirdPayFragment = ThirdWebPayDialogFragment.newInstance(payResult.payUrl, payResult.tradeNo, paymentCallback);
                            // The fragment was just created, so this check passes unless show is
                            // somehow reached twice.
                            if (!thirdPayFragment.isAdded()) {
                                Activity activity = getActivity();
                                if (activity != null) {
                                    // Uses the framework FragmentManager from the activity; if the
                                    // activity is gone, nothing is shown, but this dialog still
                                    // closes below.
                                    thirdPayFragment.show(activity.getFragmentManager(), "ThirdWebPayDialogFragment");
                                }
                            }
                            dismissAllowingStateLoss();
                        } else {
                            // On failure a toast and a log entry are produced, and the dialog
                            // stays open so the page can submit again.
                            String toastMsg = Res.getStringValue(getActivity(), "tds_pay_fail");
                            TDSToastManager.instance().showShortMessage(getActivity(), toastMsg);
                            String errorMsg = error != null ? error.getMessage() : "create inline web pay, result is null";
                            TDSLogger.e(errorMsg);
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        TDSToastManager.instance().showLoading(getActivity());
                    }
                }));
    }

    /**
     * Returns early when the activity is not alive, in which case no client, bridge or arguments
     * are set up and nothing loads.
     */
    private void initWebView() {
        if (ActivityUtils.isActivityNotAlive(getActivity())) {
            return;
        }
        webContainer.setWebViewClientDelegate(new TDSWebView.TDSWebViewClientDelegate() {
                                                  @Override
                                                  public boolean shouldOverrideUrlLoading(String url) {
                                                      // Records the target URL, and returning false lets
                                                      // the WebView load it itself.
                                                      currentLoadUrl = url;
                                                      return false;
                                                  }

                                                  @Override
                                                  public void onPageLoadingCompleted() {
                                                      TDSToastManager.instance().dismiss();
                                                  }

                                                  @Override
                                                  public void doUpdateVisitedHistory(String url, boolean isReload) {
                                                  }

                                                  @Override
                                                  public void showErrorView() {
                                                      // Hides loading and shows the error view, whose tap
                                                      // calls loadWebUrl again.
                                                      TDSToastManager.instance().dismiss();
                                                      llWebError.setVisibility(View.VISIBLE);
                                                  }

                                                  @Override
                                                  public void onReceivedTitle(String title) {
                                                  }
                                              }
        );

        // Bridge methods run on a WebView background thread, so they only post Messages and leave
        // the UI work to mainThreadHandler.
        webContainer.addJavascriptInterface(new XDGInlineWebPayJavascriptInterface() {
            @JavascriptInterface
            @Override
            public void submitOrder(String orderParams) {
                TDSLogger.i("Inline Web pay received message from webView: " + orderParams);
                Message msg = Message.obtain();
                msg.what = MESSAGE_SUBMIT_ORDER;
                msg.obj = orderParams;
                mainThreadHandler.sendMessage(msg);
            }

            @JavascriptInterface
            @Override
            public void showToast(String params) {
                TDSLogger.i("Inline Web pay received message from webView: " + params);

                Message msg = Message.obtain();
                msg.what = MESSAGE_SHOW_TOAST;
                msg.obj = params;
                mainThreadHandler.sendMessage(msg);
            }
        }, BRIDGE_NAME);

        // loadWebUrl runs only when arguments exist; without them the WebView stays empty.
        Bundle bundle = getArguments();
        if (bundle != null) {
            currentLoadUrl = bundle.getString("argument_url", "");
            gameOrderId = bundle.getString(KEY_GAME_ORDER_ID, "");
            roleId = bundle.getString(KEY_ROLE_ID, "");
            serverId = bundle.getString(KEY_SERVER_ID, "");
            gameExt = bundle.getString(KEY_GAME_EXT, "");
            loadWebUrl();
        }
    }

    /**
     * Nothing loads and no loading indicator appears when the URL is empty or the activity is not
     * alive.
     */
    private void loadWebUrl() {
        Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }
        if (!TextUtils.isEmpty(currentLoadUrl)) {
            webContainer.loadUrl(currentLoadUrl);
            TDSToastManager.instance().showLoading(activity);
        }
    }

    /**
     * Views must be found before initWebView uses webContainer and llWebError.
     */
    @Override
    public void initView(View view) {
        super.initView(view);

        ivClose = (ImageView) view.findViewById(R.id.iv_close);
        webContainer = (TDSWebView) view.findViewById(R.id.web_container);
        llWebError = (LinearLayout) view.findViewById(R.id.ll_web_error);
        TextView tvErrorTips = (TextView) view.findViewById(R.id.tv_error_tips);
        String errorTips = Res.getStringValue(getActivity(), "tds_network_error_retry");
        tvErrorTips.setText(errorTips);

        initWebView();
        ivClose.setOnClickListener(this);
        llWebError.setOnClickListener(this);

        mainThreadHandler = new MyHandler(this);
    }

    @Override
    public void onClick(View v) {
        if (v == ivClose) {
            Activity activity = getActivity();
            // Cancel is reported only while the activity is alive, but the dialog is dismissed in
            // either case.
            if (ActivityUtils.isActivityAlive(activity)) {
                String toastMsg = Res.getStringValue(activity, "tds_pay_cancel");
                TDSToastManager.instance().showShortMessage(activity, toastMsg);
                //关闭后通知支付已取消
                if (paymentCallback != null) {
                    paymentCallback.onPaymentCallback(new XDGPaymentResult(1, "cancel payment by user"), null);
                } else {
                    TDSLogger.e("PaymentCallback is null, can't notify the result");
                }
            }
            dismissAllowingStateLoss();
        } else if (v == llWebError) {
            Activity activity = getActivity();
            if (ActivityUtils.isActivityNotAlive(activity)) {
                return;
            }
            loadWebUrl();
            // Hides the error view once the reload has started; showErrorView makes it visible
            // again if loading fails.
            llWebError.setVisibility(View.GONE);
            TDSToastManager.instance().showLoading(activity);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 1: no title style
        setStyle(1, com.xd.intl.common.R.style.xdgThemeFullScreenDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewRoot = inflater.inflate(R.layout.dialog_inline_web_pay, container, false);
        return viewRoot;
    }

    /**
     * The window exists only after super.onStart, so the slide animation is applied afterwards and
     * skipped if there is no dialog or window.
     */
    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        window.setWindowAnimations(com.xd.intl.common.R.style.xdgThemeBottomInAndOutFullScreenDialog);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initView(view);
        // This static call turns off WebView remote debugging for every WebView in the process,
        // not just this one.
        WebView.setWebContentsDebuggingEnabled(false);
    }

    public void setPaymentCallback(LegacyPaymentCallback<Object> callback) {
        this.paymentCallback = callback;
    }

    /**
     * Being static and holding only a weak reference, it keeps queued messages from keeping the
     * fragment alive.
     */
    static class MyHandler extends Handler {
        private final WeakReference<InlineWebPayDialogFragment> mDialogRef;

        public MyHandler(InlineWebPayDialogFragment dialog) {
            mDialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            InlineWebPayDialogFragment dialog = mDialogRef.get();
            // Messages that arrive after the fragment has been collected are dropped.
            if (dialog == null) {
                return;
            }
            switch (msg.what) {
                case MESSAGE_SUBMIT_ORDER:
                    // Exceptions from order creation are logged here instead of crashing the main
                    // thread.
                    try {
                        dialog.createInternalWebPayOrder((String) msg.obj);
                    } catch (Exception e) {
                        TDSLogger.e(e.getMessage());
                    }
                    break;
                case MESSAGE_SHOW_TOAST:
                    try {
                        // msg.obj is the raw string the page passed to showToast, shown as is.
                        String message = (String) msg.obj;
                        Activity activity = dialog.getActivity();
                        TDSToastManager.instance().showShortMessage(activity, message);
                    } catch (Exception e) {
                        TDSLogger.e(e.getMessage());
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
