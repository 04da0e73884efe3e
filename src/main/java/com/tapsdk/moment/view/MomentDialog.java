/*
 * Hosts a full-screen dialog whose WebView loads the moment page for a client id and exposes
 * native features through named bridge handlers registered in initWebView. Handlers that change
 * the UI post message codes to MainHandler; results go back through each call's response callback,
 * and native events (foreground, background, network and device changes) are pushed to the page
 * with callHandler. The file chooser, the permission request and onActivityResult share the upload
 * callback fields and isRequestFile. Order matters: onCreateView reads arguments and registers the
 * network receiver, onViewCreated builds the handler and WebView, and onDestroy tears the WebView
 * down.
 */
package com.tapsdk.moment.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.tapsdk.moment.AndroidBug5497Workaround;
import com.tapsdk.moment.LongClickHandler;
import com.tapsdk.moment.R;
import com.tapsdk.moment.ScreenHelper;
import com.tapsdk.moment.TapMoment;
import com.tapsdk.moment.TapTapMomentModel;
import com.tapsdk.moment.TapTapMomentPlatform;
import com.tapsdk.moment.Utils;
import com.tapsdk.moment.XDSDKHelper;
import com.tapsdk.moment.utils.SimpleLocalBroadcastManager;
import com.tds.common.isc.IscException;
import com.tds.common.isc.IscServiceManager;
import com.tds.common.localize.LocalizeManager;
import com.tds.common.net.util.HostReplaceUtil;
import com.tds.common.notch.NotchTools;
import com.tds.common.permission.PermissionConfig;
import com.tds.common.permission.RequestPermissionCallback;
import com.tds.common.permission.TdsPermission;
import com.tds.common.reactor.exceptions.FlowException;
import com.tds.common.utils.DeviceUtils;
import com.tds.common.utils.EngineUtil;
import com.tds.common.utils.UIUtils;
import com.xd.sdk.common.utils.GUIDHelper;
import com.xd.sdk.core.utils.ActivityUtils;
import com.xd.sdk.support.tap.view.TTMGifView;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MomentDialog extends DialogFragment {
    /**
     * Message what codes consumed by MainHandler.handleMessage, each driving one close-button,
     * loading-indicator or cache action.
     */
    private static final int ON_LONG_CLICK_SAVE_IMAGE = 0x01;
    private static final int HIDE_CLOSE = 0x10;
    private static final int SHOW_CLOSE = 0x11;
    private static final int HIDE_LOADING = 0x14;
    private static final int SHOW_LOADING = 0x15;
    private static final int CLEAR_CACHE = 0x20;
    /**
     * Request code for the chooser started by openImageChooserActivity; onActivityResult routes on
     * it.
     */
    public static final int FILE_CHOOSER_RESULT_CODE = 10000;
    /**
     * Pending callback from the legacy openFileChooser entry points; it takes a single Uri and is
     * answered once, then cleared.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Pending callback from onShowFileChooser, answered with a Uri array or null in
     * onActivityResultAboveL or on permission denial.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;

    private JavaScriptBridgeWebView mWebView;
    /**
     * Created in onViewCreated; bridge handlers, including those in other classes, treat null as
     * not ready and skip or reject the call.
     */
    MainHandler handler;
    /**
     * Created in onCreate so it exists before any bridge call; LoginByTapHandler also uses it for
     * token lookups.
     */
    TapTapMomentModel model;
    private FrameLayout root;
    private ImageButton close;
    private TTMGifView loading;

    /**
     * Replaced by the client_id argument and used as the first path segment of the page URL.
     */
    private String clientId = "";

    /**
     * Locale from the arguments; deviceInfo2Json falls back to the default locale while it is
     * null.
     */
    private Locale locale;

    private String baseUrl;

    private NetworkReceiver networkReceiver;

    /**
     * Appended verbatim after the client id path when the page URL is built.
     */
    String urlExtra;

    /**
     * Answered with the content extra when an OPEN_WEB_VIEW_FRAGMENT_REQUEST_CODE result arrives;
     * cleared in onDestroy.
     */
    private JavaScriptBridgeWebView.WebViewJavascriptBridgeResponseCallback callback;

    /**
     * One-shot task from setResultCallback, posted to the WebView on the next activity result and
     * then dropped.
     */
    private Runnable afterResultRunnable;

    /**
     * Built only when the arguments carry data; serves getMomentConfig, getFileData and
     * intercepted requests.
     */
    private FilePicker filePicker;
    /**
     * -2 means no orientation was recorded; onCreateView stores the orientation argument (0 when
     * absent), and onDismiss restores it only when above -2.
     */
    private int originOrientataion = -2;


    /**
     * Set after first layout from the dialog window's cutout check; moves the portrait close
     * button down and is reported to the page as NOTCH.
     */
    private boolean isNotch = false;

    /**
     * True from launching the chooser until its result returns; isShowing reports false meanwhile.
     */
    private boolean isRequestFile = false;

    private static final int OPEN_WEB_VIEW_FRAGMENT_REQUEST_CODE = 10001;

    /**
     * Shown when the first load starts without a network; NetworkReceiver reloads the page and
     * dismisses it once connectivity returns.
     */
    private NetworkErrorDialog networkErrorDialog;

    /**
     * Builds the error/error_description shape used by the getTapToken, checkBindTap and
     * bindTapTap replies, unlike the err/msg shape of errResponse2Json; returns "{}" if building
     * fails.
     */
    private String customErrResponse(String error, String errorDescription) {
        String result = "{}";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("error", error);
            jsonObject.put("error_description", errorDescription);
            result = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Single-key form; a null err leaves the key out, since JSONObject.put removes the mapping for
     * a null value, giving "{}".
     */
    final String errResponse2Json(String err) {
        String result = "{}";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("err", err);
            result = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Two-key form used by the bind, login and user-info replies, e.g. ("failed", "x") gives
     * {"err":"failed","msg":"x"}.
     */
    final String errResponse2Json(String err, String msg) {
        String result = "{}";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("err", err);
            jsonObject.put("msg", msg);
            result = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        model = new TapTapMomentModel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are read on every view creation; with no bundle, clientId stays empty and the
        // orientation stays at -2.
        Bundle args = getArguments();
        if (args != null) {
            clientId = args.getString("client_id");
            if (args.getSerializable("locale") != null) {
                locale = (Locale) args.getSerializable("locale");
            }

            // An absent orientation is stored as 0, which still passes the above -2 check in
            // onDismiss.
            originOrientataion = args.getInt("orientation", 0);

            // TapMoment.isCN picks one of two base hosts, each passed through HostReplaceUtil so a
            // configured replacement host can take its place.
            baseUrl = TapMoment.isCN ? HostReplaceUtil.getInstance().getReplacedHost("https://tds-moment.taptap.cn") :
                    HostReplaceUtil.getInstance().getReplacedHost("https://tds-moment.tap.io");
            urlExtra = args.getString("url_extra");
            String data = args.getString("data");
            if (data != null) {
                filePicker = new FilePicker(data);
            }
        }

        // Without an attached activity no view is returned, so onViewCreated and the WebView setup
        // never run.
        Activity activity = getActivity();
        if (activity == null) {
            return null;
        }

        if (networkReceiver == null) {
            networkReceiver = new NetworkReceiver();
        }
        // Paired with the unregister in onDestroyView, so the receiver lives as long as the view.
        activity.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager
                .CONNECTIVITY_ACTION));
        return inflater.inflate(Utils.getLayoutId(getActivity(), "ttos_moment_fragment_moment"), container, false);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Log.d("moment", "onViewStateRestored data=" + savedInstanceState);
        // Any non-null saved state means the fragment was recreated; it closes itself instead of
        // reloading, so only freshly shown dialogs stay up.
        if (savedInstanceState != null) {
            dismiss();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Activity activity = getActivity();
        if (activity == null) return;
        // Built before initWebView so the handlers registered there find a non-null handler.
        handler = new MainHandler(this);

        mWebView = view.findViewById(Utils.getViewId(getActivity(), "webview"));
        root = view.findViewById(Utils.getViewId(getActivity(), "root"));
        close = view.findViewById(Utils.getViewId(getActivity(), "close"));
        loading = view.findViewById(Utils.getViewId(getActivity(), "loading"));
        // The close button always dismisses, without stepping back through web history as the back
        // key does.
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Applies the workaround to root so the layout resizes when the soft keyboard opens in
        // full screen.
        AndroidBug5497Workaround.assistActivity(root);

        initWebView();

        // Prefixes the SDK's own marker to the default user agent so the page can recognise the
        // native host.
        mWebView.getSettings().setUserAgentString("TapMomentAndroid/3.28.2" + mWebView.getSettings().getUserAgentString());

        final View decorView = activity.getWindow().getDecorView();

        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Posted to the decor view so it runs after the first layout pass, when the dialog window
        // can be checked for a cutout.
        decorView.post(new Runnable() {
            @Override
            public void run() {
                // The fragment may already be detached by the time the post runs.
                if(!isAdded()){
                    return;
                }
                // Defaults to true and keeps that value when the dialog or its window is missing.
                isNotch = true;
                if(getDialog() != null && getDialog().getWindow() != null){
                    isNotch = NotchTools.getFullScreenTools().isNotchScreen(getDialog().getWindow());
                }
                handleLayout(getOrientation());
                // Example: clientId "abc" and urlExtra "?lang=en" load baseUrl + "/abc/?lang=en";
                // the format only fills in the client id.
                String url = String.format(baseUrl + "/%s/", clientId) + urlExtra;
                mWebView.loadUrl(url);

                Activity at = getActivity();
                int networkState = Utils.getNetworkState(at);
                // A state of 0 or below counts as offline; the page still starts loading behind
                // the error dialog, whose refresh reloads it and whose close dismisses this
                // dialog.
                if (networkState <= 0) {
                    networkErrorDialog = new NetworkErrorDialog(at, isNotch, new NetworkErrorDialog.RefreshCallback() {
                        @Override
                        public void onClose() {
                            MomentDialog.this.dismiss();
                        }

                        @Override
                        public void onRefresh() {
                            if (mWebView != null) {
                                mWebView.reload();
                            }
                        }
                    });
                    networkErrorDialog.show();
                }
            }
        });

        loading.setMovieResource(Utils.getDrawable(activity, "ttos_moment_loading"));
    }

    /**
     * Forwards every broadcast to onDeviceInfoDidChange through a weak reference, so a
     * still-registered receiver does not keep a dismissed dialog alive; once the dialog is
     * collected it does nothing.
     */
    private static class DeviceInfoReceiver extends BroadcastReceiver {
        private final WeakReference<MomentDialog> dialogRef;

        public DeviceInfoReceiver(MomentDialog dialog) {
            this.dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            MomentDialog dialog = dialogRef.get();
            if (dialog == null) {
                return;
            }
            dialog.onDeviceInfoDidChange();
        }
    }

    /**
     * Classifies only the first non-null entry of SUPPORTED_ABIS, or CPU_ABI before API 21: names
     * containing arm become "arm", x86 names become "x86", anything else is returned as is, and
     * "unKnow" when there is none. Example: "arm64-v8a" gives "arm", "x86_64" gives "x86", "mips"
     * stays "mips".
     */
    public static String getCpuArchitecture() {
        String arch = "unKnow";
        if (Build.VERSION.SDK_INT >= 21) {
            for (String abi : Build.SUPPORTED_ABIS) {
                if (abi != null) {
                    if (abi.contains("arm")) {
                        arch = "arm";
                    } else if (!abi.contains("x86")) {
                        arch = abi;
                    } else {
                        arch = "x86";
                    }
                    break;
                }
            }
        } else {
            String abi = Build.CPU_ABI;
            if (abi != null) {
                if (abi.contains("arm")) {
                    arch = "arm";
                } else if (!abi.contains("x86")) {
                    arch = abi;
                } else {
                    arch = "x86";
                }
            }
        }
        return arch;
    }

    /**
     * Returns the Configuration orientation code that is reported to the page as ORIENTATION.
     */
    private int getOrientation() {
        Configuration mConfiguration = getResources().getConfiguration(); //获取设置的配置信息
        return mConfiguration.orientation;
    }

    /**
     * Repositions the close button for the given orientation and resets the WebView top margin;
     * any other orientation value changes no margins. Exceptions, such as from a detached
     * activity, are swallowed.
     */
    private void handleLayout(int orientation) {
        try {
            float density = getActivity().getResources().getDisplayMetrics().density;
            ViewGroup.MarginLayoutParams lp;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) { //垂直方向
                ViewGroup.MarginLayoutParams lpClose = (ViewGroup.MarginLayoutParams) close.getLayoutParams();
                // Example: at density 3.0 a notched portrait screen puts the button 90 px down;
                // otherwise it sits at the top edge.
                if(isNotch){
                    lpClose.setMargins(0, (int) (30 * density), (int) (0 * density), 0);
                }else{
                    lpClose.setMargins(0, (int) (0 * density), (int) (0 * density), 0);
                }
                lpClose.setMarginEnd((int) (0 * density));
                close.setLayoutParams(lpClose);

                lp = (ViewGroup.MarginLayoutParams) mWebView.getLayoutParams();
                lp.topMargin = 0;
                mWebView.setLayoutParams(lp);
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) { //横向
                ViewGroup.MarginLayoutParams lpClose = (ViewGroup.MarginLayoutParams) close.getLayoutParams();
                // Landscape keeps the button 29 dp from the end edge (87 px at density 3.0), set
                // both as a plain right margin and as the layout-direction-aware end margin.
                lpClose.setMargins(0, (int) (0 * density), (int) (29 * density), 0);
                lpClose.setMarginEnd((int) (29 * density));
                close.setLayoutParams(lpClose);

                lp = (ViewGroup.MarginLayoutParams) mWebView.getLayoutParams();
                lp.topMargin = 0;
                mWebView.setLayoutParams(lp);
            }
            Log.d("moment", "config changed");

            // Full-screen window flags are reapplied one second later rather than at once, so they
            // land after the new layout.
            mWebView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setFullScreen();
                }
            }, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Guard helpers for bridge calls: each replies with an err JSON itself when its check fails,
     * so callers just return on false.
     */
    private boolean checkHandlerNotNull(JavaScriptBridgeWebView.WebViewJavascriptBridgeResponseCallback callback) {
        if (handler == null) {
            callback.onResult(errResponse2Json("no handler"));
            return false;
        }
        return true;
    }

    /**
     * Same contract as checkHandlerNotNull, failing when XDSDKHelper reports no SDK.
     */
    private boolean checkHasXDSdk(JavaScriptBridgeWebView.WebViewJavascriptBridgeResponseCallback callback) {
        if (!XDSDKHelper.hasXDSdk()) {
            callback.onResult(errResponse2Json("no xdSDk"));
            return false;
        }
        return true;
    }

    /**
     * Registers every handler the page can call by name, then installs the page client, the chrome
     * client and the key listener. Each handler replies through its callback at most once, and
     * several send no reply in some branches.
     */
    private void initWebView() {
        // Lets page media start playing without a user tap.
        mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        // Replies {"name":[...]} with every name registered on the WebView at call time, so the
        // page can check which handlers exist; a JSON failure still replies with the empty object.
        mWebView.registerHandler("supportHandlers", new JavaScriptBridgeWebView.WebViewJavascriptBridgeHandler() {
            @Override
            public void handler(Object data, JavaScriptBridgeWebView.WebViewJavascriptBridgeResponseCallback callback) {
                JSONObject obj = new JSONObject();
                try {
                    JSONArray names = new JSONArray();
                    List<String> registeredHandlerNameList = mWebView.getRegisteredHandlerNameList();
                    for (String name : registeredHandlerNameList) {
                        names.put(name);
                    }
                    obj.put("name", names);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callback.onResult(obj);
            }
        });
        // The page signals its first render; MainHandler hides the loading indicator.
        mWebView.registerHandler("loadComplete", new JavaScriptBridgeWebView.WebViewJavascriptBridgeHandler() {
            @Override
            public void handler(Object data, JavaScriptBridgeWebView.WebViewJavascriptBridgeResponseCallback callback) {
                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(HIDE_LOADING));
                }
            }
        });
        mWebView.registerHandler("showCloseButton", new JavaScriptBridgeWebView.WebViewJavascriptBridgeHandler() {
            @Override
            public void handler(Object data, JavaScriptBridgeWebView.WebViewJavascriptBridgeResponseCallback callback) {
                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(SHOW_CLOSE));
                }
            }
        });

        // Hides the close button for data.duration milliseconds. Example: duration 3000 hides it
        // now and shows it again 3 s later; a second call 1 s in removes the pending SHOW_CLOSE
        // and starts over, so the button reappears at 4 s. Non-object data or a missing duration
        // does nothing.
        mWebView.registerHandler("hideCloseButton", new JavaScriptBridgeWebView.WebViewJavascriptBridgeHandler() {
            @Override
            public void handler(Object data, JavaScriptBridgeWebView.WebViewJavascriptBridgeResponseCallback callback) {
                if (data instanceof JSONObject && handler != null) {
                    try {
                        JSONObject jsonObject = (JSONObject) data;
                        final int duration = jsonObject.getInt("duration");

                        // Posted with no delay so the removal and both sends run together on the
                        // handler's looper.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                handler.removeMessages(SHOW_CLOSE);
                                handler.sendMessage(handler.obtainMessage(HIDE_CLOSE));
                                handler.sendMessageDelayed(handler.obtainMessage(SHOW_CLOSE), duration);
                            }
                        }, 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        });

        // Accepts only strings that contain the external-browser prefix: the text after prefix?to=
        // is Base64-decoded by Utils and opened with ACTION_VIEW. Non-string data, a failed decode
        // or a missing target activity end quietly in the catch.
        mWebView.registerHandler("openBrowser", new JavaScriptBridgeWebView.WebViewJavascriptBridgeHandler() {
            @Override
            public void handler(Object data, JavaScriptBridgeWebView.WebViewJavascriptBridgeResponseCallback callback) {
                try {
                    String dataString = (String) data;
                    if (dataString.length() > 0) {
                        String prefix = "tapitk://browser/external";
                        if (dataString.contains(prefix)) {
                            String decode = Utils.decodeFromBase64(dataString.replace(prefix + "?to=", ""));
                            if (decode.length() > 0) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(decode));
                                startActivity(intent);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Opens data.url in InnerBrowserDialog, limited to the schemes in allowProtocols and the
        // regular expressions in allowUrls. A pattern that fails to compile is skipped and the
        // others still apply; a missing url aborts the whole call.
        mWebView.registerHandler("openUrl", new JavaScriptBridgeWebView.WebViewJavascriptBridgeHandler() {
            @Override
            public void handler(Object data, JavaScriptBridgeWebView.WebViewJavascriptBridgeResponseCallback callback) {
                try {
                    JSONObject jsonObject = (JSONObject) data;
                    Uri uri = Uri.parse(jsonObject.getString("url"));
                    List<String> protocols = new LinkedList<>();
                    JSONArray jsonArray = jsonObject.optJSONArray("allowProtocols");
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            protocols.add(jsonArray.optString(i));
                        }
                    }

                    List<Pattern> hostPatterns = new LinkedList<>();
                    JSONArray jsonArray1 = jsonObject.optJSONArray("allowUrls");
                    if (jsonArray1 != null) {
                        for (int i = 0; i < jsonArray1.length(); i++) {
                            try {
                                hostPatterns.add(Pattern.compile(jsonArray1.optString(i)));
                            } catch (Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        }
                    }

                    InnerBrowserDialog innerBrowserDialog = new InnerBrowserDialog();
                    innerBrowserDialog.setAllowProtocols(protocols);
                    innerBrowserDialog.setAllowUrls(hostPatterns);
                    innerBrowserDialog.loadUrl(getActivity(), uri);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        });
        // Replies with the same JSON string that deviceStatusDidChange pushes to the page.
        mWebView.registerHandler("getDeviceInfo", new JavaScriptBridgeWebView.WebViewJavascriptBridgeHandler() {

            @Override
            public void handler(Object data, JavaScriptBridgeWebView.WebViewJavascriptBridgeResponseCallback callback) {
                callback.onResult(deviceInfo2Json());
            }
        });
        // Clearing runs through MainHandler so the WebView and cookie calls happen on its looper.
        mWebView.registerHandler("clearCache", new JavaScriptBridgeWebView.WebViewJavascriptBridgeHandler() {
            @Override
            public void handler(Object data, JavaScriptBridgeWebView.WebViewJavascriptBridgeResponseCallback callback) {
                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(CLEAR_CACHE));
                }
            }
        });
        // Replies with the raw token on success; a failure or an empty token becomes err "failed",
        // using "unKnow error" when the exception has no message. With no handler there is no
        // reply.
        mWebView.registerHandler("getAccessToken", new JavaScriptBridgeWebView.WebViewJavascriptBridgeHandler() {
            @Override
            public void handler(Object data, final JavaScriptBridgeWebView.WebViewJavascriptBridgeResponseCallback callback) {
                if (handler != null) {
                    model.getAccessToken(false, new TapTapMomentModel.GetTapTokenListener() {
                        @Override
                        public void onFail(FlowException e) {
                            callback.onResult(errResponse2Json("failed", !TextUtils.isEmpty(e.getMessage()) ? e.getMessage() : "unKnow error"));
                        }

                        @Override
                        public void onSuccess(String token) {
                            if (TextUtils.isEmpty(token)) {
                                callback.onResult(errResponse2Json("failed", "empty access token"));
                            } else {
                                callback.onResult(token);
                            }
                        }
                    });
                }
            }
        });

        // The bind flow continues in BindTapAccountHandler, BindTapDialogCallback and
        // TapTokenResultHandler.
        mWebView.registerHandler("bindTapAccount", new BindTapAccountHandler(MomentDialog.this));

        // On code 0 it returns the SDK's user info message verbatim, otherwise err "failed" with
        // that message; without the SDK it replies err "no xdsdk".
        mWebView.registerHandler("getPrivateUserInfo", new JavaScriptBridgeWebView.WebViewJavascriptBridgeHandler() {
            @Override
            public void handler(Object data, final JavaScriptBridgeWebView.WebViewJavascriptBridgeResponseCallback callback) {
                if (handler != null) {
                    if (XDSDKHelper.hasXDSdk()){
                        XDSDKHelper.getUserInfo(new XDSDKHelper.InvokeHandler(){

                            @Override
                            public void onResult(int code, String message) {
                                callback.onResult(code == 0 ? message : errResponse2Json("failed", message));
                            }
                        });
                    }else{
                        callback.onResult(errResponse2Json("no xdsdk"));
                    }
                }
            }
        });

        // Replies with the config text held by filePicker; without one the page gets no reply.
        mWebView.registerHandler("getMomentConfig", new JavaScriptBridgeWebView.WebViewJavascriptBridgeHandler() {
            @Override
            public void handler(Object data, final JavaScriptBridgeWebView.WebViewJavascriptBridgeResponseCallback callback) {
                if (filePicker != null) {
                    callback.onResult(filePicker.getData());
                }
            }
        });

        // Serves one chunk of a picked file: id is required, offset defaults to 0 and limit to
        // 10000, and both are passed to filePicker.getFileData as given. A null chunk is sent as
        // an empty data string; a missing id is only logged and gets no reply.
        mWebView.registerHandler("getFileData", new JavaScriptBridgeWebView.WebViewJavascriptBridgeHandler() {
            @Override
            public void handler(Object data, final JavaScriptBridgeWebView.WebViewJavascriptBridgeResponseCallback callback) {
                if (filePicker != null) {
                    JSONObject requestData = (JSONObject) data;
                    try {
                        String id = requestData.getString("id");
                        int offset = requestData.optInt("offset", 0);
                        int limit = requestData.optInt("limit", 10000);
                        String fileData = filePicker.getFileData(id, offset, limit);
                        if (fileData == null) {
                            fileData = "";
                        }

                        JSONObject object = new JSONObject();
                        object.put("data", fileData);
                        callback.onResult(object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Maps data.state to a local broadcast action: 0 is cancel, 2 is fail, and any other value
        // such as 1 is success, with data.message as payload. The broadcast needs an attached
        // activity, but the dialog is dismissed either way.
        mWebView.registerHandler("closeMoment", new JavaScriptBridgeWebView.WebViewJavascriptBridgeHandler() {
            @Override
            public void handler(Object data, JavaScriptBridgeWebView.WebViewJavascriptBridgeResponseCallback callback) {
                JSONObject jsonObject = (JSONObject) data;
                int state = jsonObject.optInt("state", 0);
                String message = jsonObject.optString("message", "");
                String action = "publish_success.moment.taptap.action";
                if (state == 0) {
                    action = "publish_cancel.moment.taptap.action";
                } else if (state == 2) {
                    action = "publish_fail.moment.taptap.action";
                }

                if (getActivity() != null) {
                    Map<String, String> map = new HashMap<>();
                    map.put("message", message);
                    SimpleLocalBroadcastManager.getInstance().sendBroadcast(action, map);
                }

                MomentDialog.this.dismiss();
            }
        });

        // The payload is Base64 without line wrapping, then URL-encoded UTF-8 JSON carrying name
        // and idCard, which go to XDSDKHelper.sendRealNameInfo when the SDK exists. A failure at
        // any decoding step is only logged, and the page never gets a reply.
        mWebView.registerHandler("sendCertification", new JavaScriptBridgeWebView.WebViewJavascriptBridgeHandler() {
            @Override
            public void handler(Object data, final JavaScriptBridgeWebView.WebViewJavascriptBridgeResponseCallback callback) {
                try {
                    String base64 = (String) data;
                    byte[] decoded = Base64.decode(base64.getBytes(), Base64.NO_WRAP);
                    String urlEncoded = new String(decoded);
                    String json = URLDecoder.decode(urlEncoded, "utf-8");
                    JSONObject jsonObject = new JSONObject(json);
                    String name = jsonObject.getString("name");
                    String idCard = jsonObject.getString("idCard");
                    if (XDSDKHelper.hasXDSdk()){
                        XDSDKHelper.sendRealNameInfo(name, idCard);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Passes the element data to LongClickHandler; when it finishes, a localized success or
        // failure toast lasting 2000 ms is pushed through the page's toast handler rather than
        // through the callback.
        mWebView.registerHandler("longClick", new JavaScriptBridgeWebView.WebViewJavascriptBridgeHandler() {
            @Override
            public void handler(Object data, final JavaScriptBridgeWebView.WebViewJavascriptBridgeResponseCallback callback) {
                if (data instanceof JSONObject) {
                    LongClickHandler.newInstance((JSONObject) data, new LongClickHandler.ClickEventLifecycleCallback() {
                        @Override
                        public void onFinally(boolean result) {
                            JSONObject object = new JSONObject();
                            try {
                                object.put("message", UIUtils.getLocalizedString(
                                        getActivity(), result ? R.string.moment_save_success : R.string.moment_save_fail));
                                object.put("duration", 2000);
                                object.put("type", result ? "success" : "fail");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if (mWebView != null) {
                                mWebView.callHandler("toast", object);
                            }
                        }
                    }).handler(getActivity());
                }

            }

        });

        // Shows a native Alert built from the data fields (missing ones become empty strings or
        // false) and replies {"positive":...} or {"negative":...} for the button pressed.
        mWebView.registerHandler("alert", new JavaScriptBridgeWebView.WebViewJavascriptBridgeHandler() {
            @Override
            public void handler(Object data, final JavaScriptBridgeWebView.WebViewJavascriptBridgeResponseCallback callback) {
                if (data instanceof JSONObject) {
                    JSONObject json = (JSONObject) data;
                    Alert alert = Alert
                            .newInstance(json.optString("title"), json.optString("content"),
                                    json.optString("positive"), json.optString("negative"),
                                    json.optBoolean("cancelable"),
                                    new Alert.ClickStub() {
                                        @Override
                                        public void onNegative() {
                                            super.onNegative();
                                            try {
                                                callback.onResult(new JSONObject().put("negative", "onNegative"));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onPositive() {
                                            super.onPositive();
                                            try {
                                                callback.onResult(new JSONObject().put("positive", "onPositive"));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                    alert.show(getActivity().getFragmentManager(), Alert.TAG);
                }
            }

        });
        // Throttled login, answered through TapTokenListener.
        mWebView.registerHandler("loginByTap", new LoginByTapHandler(MomentDialog.this));

        // Replies with the SDK's message on code 0; any other code is wrapped in the
        // error/error_description shape, and -2 first has its message replaced by a fixed cancel
        // text.
        mWebView.registerHandler("getTapToken", new JavaScriptBridgeWebView.WebViewJavascriptBridgeHandler() {
            @Override
            public void handler(Object data, final JavaScriptBridgeWebView.WebViewJavascriptBridgeResponseCallback callback) {
                if (handler != null) {
                    if (XDSDKHelper.hasXDSdk()){
                        XDSDKHelper.getTapToken(new XDSDKHelper.InvokeHandler(){

                            @Override
                            public void onResult(int code, String message) {
                                if (code != 0) {
                                    if(code == -2){
                                        message = "取消登录";
                                    }
                                    message = customErrResponse("failed",message);
                                }
                                callback.onResult( message);
                            }
                        });
                    }else{
                        callback.onResult(customErrResponse("no xdsdk", "no xdsdk"));
                    }
                } else {
                    callback.onResult(customErrResponse("failed", "handler empty"));
                }
            }
        });
        // After both guards pass, the page's token object is validated through XDSDKHelper;
        // non-object data is rejected as a format error.
        mWebView.registerHandler("checkBindTap", new JavaScriptBridgeWebView.WebViewJavascriptBridgeHandler() {
            @Override
            public void handler(Object data, final JavaScriptBridgeWebView.WebViewJavascriptBridgeResponseCallback callback) {
                if(!checkHandlerNotNull(callback) || !checkHasXDSdk(callback)){
                    return;
                }
                if (data instanceof JSONObject) {
                    XDSDKHelper.validateTapToken((JSONObject) data, new XDSDKHelper.InvokeHandler(){
                        @Override
                        public void onResult(int code, String message) {
                            callback.onResult(code == 0 ? message : customErrResponse("failed",message));
                        }
                    });
                }else{
                    callback.onResult(customErrResponse("failed", "accessToken format error"));
                }
            }
        });
        // Same guards and reply shape as checkBindTap, but the token object goes to
        // XDSDKHelper.bindTapAccount.
        mWebView.registerHandler("bindTapTap", new JavaScriptBridgeWebView.WebViewJavascriptBridgeHandler() {
            @Override
            public void handler(Object data, final JavaScriptBridgeWebView.WebViewJavascriptBridgeResponseCallback callback) {
                if(!checkHandlerNotNull(callback) || !checkHasXDSdk(callback)){
                    return;
                }
                if (data instanceof JSONObject) {
                    XDSDKHelper.bindTapAccount((JSONObject) data, new XDSDKHelper.InvokeHandler(){
                        @Override
                        public void onResult(int code, String message) {
                            callback.onResult(code == 0 ? message: customErrResponse("failed",message));
                        }
                    });
                }else{
                    callback.onResult(customErrResponse("failed", "accessToken format error"));
                }
            }
        });

        // Forwards the string form of data to the login service's handleLoginError through ISC; a
        // lookup failure is only logged, and no reply is sent.
        mWebView.registerHandler("reportError", new JavaScriptBridgeWebView.WebViewJavascriptBridgeHandler() {
            @Override
            public void handler(Object data, JavaScriptBridgeWebView.WebViewJavascriptBridgeResponseCallback callback) {
                if(!checkHandlerNotNull(callback)){
                    return;
                }
                try {
                    IscServiceManager.service("TapLogin").method("handleLoginError").call(data.toString());
                } catch (IscException e) {
                    e.printStackTrace();
                }
                System.out.println(data);
            }
        });

        // Rebroadcasts the page's event locally under the scene-event action, with the string form
        // of data as event.
        mWebView.registerHandler("sendSceneEventCallback", new JavaScriptBridgeWebView.WebViewJavascriptBridgeHandler() {
            @Override
            public void handler(Object data, JavaScriptBridgeWebView.WebViewJavascriptBridgeResponseCallback callback) {
                Map<String, String> map = new HashMap<>();
                map.put("event", data.toString());
                SimpleLocalBroadcastManager.getInstance().sendBroadcast("scene_event.moment.taptap.action", map);
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {
                                      @Override
                                      public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                                          super.doUpdateVisitedHistory(view, url, isReload);
                                      }

                                      @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                                      @Override
                                      public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                                          // This overload consults filePicker only on API 21.
                                          // Elsewhere super handles it, and super's default passes
                                          // the URL to the String overload below, which does
                                          // consult filePicker.
                                          if (Build.VERSION.SDK_INT != 21) {
                                              return super.shouldInterceptRequest(view, request);
                                          }
                                          if (filePicker != null) {
                                              String url = request.getUrl().toString();
                                              WebResourceResponse webResourceResponse = filePicker.generateWebResponse(url);
                                              if (webResourceResponse != null) {
                                                  return webResourceResponse;
                                              }
                                          }
                                          return super.shouldInterceptRequest(view, request);

                                      }

                                      // A null response from filePicker lets the normal load go
                                      // ahead.
                                      @Override
                                      public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                                          if (filePicker != null) {
                                              WebResourceResponse response = filePicker.generateWebResponse(url);
                                              if (response != null) {
                                                  return response;
                                              }
                                          }
                                          return super.shouldInterceptRequest(view, url);
                                      }
                                  }
        );

        mWebView.setWebChromeClient(new WebChromeClient() {
            private View customView;
            private CustomViewCallback customViewCallback;

            // File chooser entry points of older WebView implementations
            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                uploadMessage = valueCallback;
                openImageChooserActivity(null);

            }

            public void openFileChooser(ValueCallback valueCallback, String acceptType) {
                uploadMessage = valueCallback;
                openImageChooserActivity(new String[]{acceptType});

            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                uploadMessage = valueCallback;
                openImageChooserActivity(new String[]{acceptType});

            }

            // Popup windows get a throwaway WebView whose first navigation is handed to an
            // external ACTION_VIEW activity, so new-window links leave the dialog.
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                WebView newWebView = new WebView(view.getContext());
                newWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                });
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();
                return true;
            }

            @Override
            public void onHideCustomView() {
                // Reverses onShowCustomView: removes the full-screen view, shows the WebView again
                // and notifies the callback; nothing happens when no view is shown.
                if (customView == null)
                    return;

                root.removeView(customView);

                mWebView.setVisibility(View.VISIBLE);
                customViewCallback.onCustomViewHidden();
                customView = null;
                super.onHideCustomView();
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                super.onShowCustomView(view, callback);
                // Only one custom view at a time: a second request is declined at once through its
                // own callback.
                if (customView != null) {
                    callback.onCustomViewHidden();
                    return;
                }
                customView = view;
                root.addView(customView);

                // The WebView is hidden while the full-screen view is up, which also makes
                // isShowing report false.
                mWebView.setVisibility(View.GONE);
                customView.setVisibility(View.VISIBLE);
                customView.bringToFront();
                customViewCallback = callback;

            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {

                // Returning true means this code now owns filePathCallback and must answer it,
                // which onActivityResultAboveL or a permission denial does.
                uploadMessageAboveL = filePathCallback;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    String[] acceptTypes = fileChooserParams.getAcceptTypes();
                    openImageChooserActivity(acceptTypes);
                }

                return true;
            }
        });
        // Consumes no keys; the back key is handled by the dialog key listener set in onStart.
        mWebView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return false;
            }
        });
    }

    /**
     * Answers the array callback only for FILE_CHOOSER_RESULT_CODE. Multi-select fills results
     * from ClipData, but a non-null data string then replaces them with that single Uri; a cancel
     * or a missing intent answers null. The callback is cleared afterwards so a new chooser can
     * start.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null)
            return;
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

    /**
     * The pending afterResultRunnable runs for every request code, posted to the WebView so it
     * executes after this result is handled.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        isRequestFile = false;
        if (afterResultRunnable != null) {
            mWebView.post(afterResultRunnable);
            afterResultRunnable = null;
        }
        switch (requestCode) {
            case FILE_CHOOSER_RESULT_CODE:
                if (uploadMessage == null && uploadMessageAboveL == null)
                    return;
                // Used only by the legacy single-Uri path; the array path reads the intent itself.
                Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
                if (uploadMessageAboveL != null) {
                    onActivityResultAboveL(requestCode, resultCode, data);
                } else if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(result);
                    uploadMessage = null;
                }
                break;
            case OPEN_WEB_VIEW_FRAGMENT_REQUEST_CODE:
                if (callback != null) {
                    try {
                        // Missing data or extras throw here, and the page receives "" instead.
                        String content = data.getExtras().getString("content");
                        callback.onResult(content);
                    } catch (Exception e) {
                        callback.onResult("");
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Lays the views out again for the new orientation and tells the page about the device change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        handleLayout(newConfig.orientation);
        onDeviceInfoDidChange();
    }

    /**
     * Pending MainHandler work is dropped first so nothing touches the view being destroyed; the
     * WebView is detached from its parent before destroy. Local listeners then receive the
     * disappear action.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        callback = null;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (mWebView != null) {
            mWebView.removeAllViews();
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.setTag(null);
            mWebView.clearHistory();
            mWebView.destroy();
            mWebView = null;
        }
        SimpleLocalBroadcastManager.getInstance().sendBroadcast("disappear.moment.taptap.action");
    }

    /**
     * Unregisters the receiver registered in onCreateView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (getActivity() != null && networkReceiver != null) {
            getActivity().unregisterReceiver(networkReceiver);
        }
    }

    /**
     * Window flags are set before super.onStart(), which shows the dialog, so it opens full
     * screen.
     */
    @Override
    public void onStart() {
        setFullScreen();
        super.onStart();

        if (getDialog() != null) {
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Only key-up of back is handled: back() consumes it when web history exists,
                    // otherwise the dialog's default back handling runs.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        return back();
                    }
                    return false;
                }
            });
        }
        if (mWebView != null) {
            // The page is told of foreground here and of background in onStop.
            mWebView.callHandler("enterForeground");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mWebView != null) {
            mWebView.callHandler("enterBackground");
        }
    }

    /**
     * Makes the dialog window full-screen, transparent and edge to edge, and on API 28 and above
     * lets content extend into short-edge cutouts. Does nothing before the dialog exists.
     */
    private void setFullScreen() {
        if (getDialog() == null) {
            return;
        }
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                params = window.getAttributes();
                params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(params);
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
            window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            window.setAttributes(params);
            ScreenHelper.fullScreenImmersive(window);
        }
    }

    /**
     * Steps the WebView history back one page; returns false when there is no history or no
     * WebView, so the caller falls back to its default.
     */
    public boolean back() {
        if (mWebView != null) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * True only while the dialog shows, no file chooser is pending and the WebView is not hidden
     * behind a custom view.
     */
    public boolean isShowing() {
        Dialog dialog = getDialog();

        return dialog != null && getDialog().isShowing() && !isRequestFile &&
                mWebView != null && mWebView.getVisibility() == View.VISIBLE;
    }

    /**
     * Restores the activity orientation recorded from the arguments; skipped when
     * EngineUtil.isUnity() is true or when nothing was recorded (-2).
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        if (originOrientataion > -2 && !EngineUtil.isUnity()) {
            Activity activity = TapTapMomentPlatform.getActivity();
            if (activity != null) {
                activity.setRequestedOrientation(originOrientataion);
            }
        }
    }

    private void openImageChooserActivity(String[] acceptTypes) {
        String[] permissions = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE
        };
        boolean overMax33 = getActivity().getApplicationInfo().targetSdkVersion >= 33 && Build.VERSION.SDK_INT >= 33;
        if (overMax33) {
            permissions = new String[]{
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO
            };
        }
        TdsPermission
                .with(this)
                .forwardSetting(new PermissionConfig(
                        UIUtils.getLocalizedString(getActivity(), R.string.moment_permission_intent_title),
                        UIUtils.getLocalizedString(getActivity(), R.string.moment_permission_intent_reason),
                        UIUtils.getLocalizedString(getActivity(), R.string.moment_permission_intent_confirm),
                        UIUtils.getLocalizedString(getActivity(), R.string.moment_permission_tip_title),
                        UIUtils.getLocalizedString(getActivity(), R.string.moment_permission_tip_reason),
                        UIUtils.getLocalizedString(getActivity(), R.string.moment_dialog_cancel),
                        UIUtils.getLocalizedString(getActivity(), R.string.moment_permission_tip_confirm)
                ))
                .permission(permissions)
                .request(new RequestPermissionCallback() {
                    @Override
                    public void onResult(boolean isAllGranted, List<String> grantedList,
                                         List<String> deniedList) {
                        if (!isAllGranted) {
                            if (uploadMessage != null) {
                                uploadMessage.onReceiveValue(null);
                                uploadMessage = null;
                            }
                            if (uploadMessageAboveL != null) {
                                uploadMessageAboveL.onReceiveValue(null);
                                uploadMessageAboveL = null;
                            }
                            return;
                        }

                        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                        i.addCategory(Intent.CATEGORY_OPENABLE);
                        String imageType = "image/*";

                        if (acceptTypes != null && acceptTypes.length > 0) {
                            imageType = acceptTypes[0];
                        }

                        i.setType(imageType);
                        startActivityForResult(Intent.createChooser(i, "Image Chooser"), FILE_CHOOSER_RESULT_CODE);
                        // Set after launch and cleared in onActivityResult.
                        isRequestFile = true;
                    }
                });
    }

    /**
     * Builds the device JSON twice, once for the log and once for the page event; needs a live
     * WebView.
     */
    private void onDeviceInfoDidChange() {
        Log.d("Moment", "deviceStatusDidChange = " + deviceInfo2Json());
        mWebView.callHandler("deviceStatusDidChange", deviceInfo2Json());
    }

    /**
     * Assembles the device snapshot used by getDeviceInfo and deviceStatusDidChange; returns "{}"
     * if any step of the second block throws, for example when the activity is detached.
     */
    private String deviceInfo2Json() {
        String tapTapDid = "";
        String tapTapDeviceId = "";

        try {
            //noinspection ConstantConditions
            if (!IscServiceManager.hasService("com.tds.tapdb.IscTapDBService")){
                IscServiceManager.register(Class.forName("com.tds.tapdb.IscTapDBService"));
            }
            if ( ActivityUtils.isActivityAlive(getActivity())){
                tapTapDeviceId = (String) IscServiceManager.service("TapDB").method("getTapDBDeviceIdCache").call(getActivity());
                tapTapDid = (String) IscServiceManager.service("TapDB").method("getTapTapDID").call(getActivity());
            }
        } catch (Exception e) {
            System.out.println(e);
        }

        String result = "{}";
        try {
            JSONObject json = new JSONObject();
            json.put("SV", Build.VERSION.RELEASE);
            json.put("ANDROID_ID", DeviceUtils.getAndroidId(getActivity()));
            json.put("UUID", GUIDHelper.INSTANCE.getUID());
            json.put("MOBILE_TYPE", Utils.getNetworkStateString(getActivity()));
            json.put("HARDWARE", Utils.getHardware());
            json.put("RAM", DeviceUtils.getDeviceTotalRam(getActivity()));
            json.put("ROM", DeviceUtils.getDeviceTotalRom(getActivity()));
            json.put("SR", Utils.getScreenResolution(getActivity()));
            json.put("PN", "TapTap");
            json.put("VN", "3.28.2");
            // LANG uses the argument locale when given; LOC always uses the default locale's
            // country.
            Locale tempLocale = locale;
            if (locale == null) {
                tempLocale = Locale.getDefault();
            }
            json.put("LANG", tempLocale.toString());
            json.put("LOC", Locale.getDefault().getCountry());
            json.put("PLT", "Android");
            json.put("MANUFACTURER", Build.MANUFACTURER);
            json.put("MODEL", Build.MODEL);
            // Despite the key name this is the API level as text, e.g. SDK_INT 33 gives "33".
            json.put("VERSION_RELEASE", String.format(Locale.getDefault(), "%d", Build.VERSION.SDK_INT));
            json.put("CPU_ARCHITECTURE", getCpuArchitecture());
            json.put("ORIENTATION", getOrientation());
            json.put("NOTCH", this.isNotch);
            json.put("VERSION_CODE", 32802001);
            if (!TextUtils.isEmpty(tapTapDeviceId)){
                json.put("TAPDB_DEVICE_ID", tapTapDeviceId);
            }
            if (!TextUtils.isEmpty(tapTapDid)){
                json.put("TAPTAP_DID", tapTapDid);
            }

            if ( ActivityUtils.isActivityAlive(getActivity())) {
                json.put("HAS_TAPTAP_CLIENT",
                        DeviceUtils.isAppExist(getActivity(), TapMoment.isCN ? "com.taptap" : "com.taptap.global"));
            }
            //电池状态
            Intent batteryIntent =
                    getActivity().getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            // Registering a null receiver returns the sticky ACTION_BATTERY_CHANGED intent without
            // subscribing to updates.
            int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // Example: level 45 of scale 100 gives 45; the float cast keeps the division from
            // truncating to 0.
            int batteryPct = (int) (level / (float) scale * 100);
            int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            // 放电: 0；充电: 1；充满: 2
            int batteryStatus = 0;
            // FULL is checked before CHARGING; any other status, including an unknown one, reports
            // 0.
            if (status == BatteryManager.BATTERY_STATUS_FULL) {
                batteryStatus = 2;
            } else if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
                batteryStatus = 1;
            }

            json.put("BATTERY_STATUS", batteryStatus);
            json.put("BATTERY_LEVEL", batteryPct);
            json.put("NETWORK_TYPE", Utils.getNetworkState(getActivity()));
            json.put("SDK_LANG", LocalizeManager.getPreferredLanguageString());
            result = json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Stores a task to run once after the next activity result; a later call replaces an earlier
     * one.
     */
    public void setResultCallback(Runnable callback) {
        afterResultRunnable = callback;
    }

    /**
     * Runs the UI actions requested by bridge handlers on the looper of the thread that created
     * it, which is onViewCreated's thread. It holds the dialog weakly, and messages that arrive
     * after the dialog is collected are ignored.
     */
    static class MainHandler extends Handler {
        private final WeakReference<MomentDialog> dialogRef;

        MainHandler(MomentDialog dialog) {
            this.dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            MomentDialog dialog = dialogRef.get();
            switch (msg.what) {
                case HIDE_CLOSE:
                    if (dialog != null) {
                        dialog.close.setVisibility(View.INVISIBLE);
                    }
                    break;
                case SHOW_CLOSE:
                    if (dialog != null) {
                        dialog.close.setVisibility(View.VISIBLE);
                    }
                    break;
                case HIDE_LOADING:
                    if (dialog != null) {
                        dialog.loading.setVisibility(View.INVISIBLE);
                    }
                    break;
                case SHOW_LOADING:
                    if (dialog != null) {
                        dialog.loading.setVisibility(View.VISIBLE);
                    }
                    break;
                case CLEAR_CACHE:
                    if (dialog != null) {
                        // Clears the WebView cache including disk files, then all cookies: the
                        // legacy sync-manager sequence below API 21, and the asynchronous
                        // removeAllCookies with an empty callback from API 21 on.
                        dialog.mWebView.clearCache(true);
                        if (Build.VERSION.SDK_INT < 21) {
                            CookieSyncManager.getInstance().startSync();
                            CookieManager cookieManager = CookieManager.getInstance();
                            cookieManager.removeAllCookie();
                            cookieManager.removeSessionCookie();
                            CookieSyncManager.getInstance().stopSync();
                            CookieSyncManager.getInstance().sync();
                        } else {
                            CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
                                @Override
                                public void onReceiveValue(Boolean value) {
                                }
                            });
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Reacts to each connectivity broadcast: a positive state while the error dialog is visible
     * reloads the page and dismisses the dialog, and every state is pushed to the page as
     * networkStateChanged {"state": n}.
     */
    class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int netWorkState = Utils.getNetworkState(context);
            if (netWorkState > 0) {
                if (networkErrorDialog != null && networkErrorDialog.isShowing()) {
                    if (mWebView != null) {
                        mWebView.reload();
                    }
                    networkErrorDialog.dismiss();
                }

            }

            if (mWebView != null) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("state", netWorkState);
                    Log.d("Moment", " networkStateChanged =" + jsonObject);
                    mWebView.callHandler("networkStateChanged", jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
