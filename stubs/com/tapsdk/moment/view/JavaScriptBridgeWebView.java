package com.tapsdk.moment.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the moment library's bridge web view (not in the tree). A page calls
 * WebViewJavascriptBridge.send('{"handlerName", "data", "callbackId"}'); the handler registered under
 * that name gets the data on the main thread, and its answer goes back to the page as
 * WebViewJavascriptBridge._handleMessageFromNative('{"responseId", "responseData"}'). Java calls a
 * page handler the same way with {"handlerName", "data"}.
 */
public class JavaScriptBridgeWebView extends WebView {
    public interface WebViewJavascriptBridgeHandler {
        void handler(Object data, WebViewJavascriptBridgeResponseCallback callback);
    }

    public interface WebViewJavascriptBridgeResponseCallback {
        void onResult(Object data);
    }

    private final Map<String, WebViewJavascriptBridgeHandler> handlers = new ConcurrentHashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public JavaScriptBridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(this, "WebViewJavascriptBridge");
    }

    public void registerHandler(String name, WebViewJavascriptBridgeHandler handler) {
        handlers.put(name, handler);
    }

    public List<String> getRegisteredHandlerNameList() {
        return new ArrayList<>(handlers.keySet());
    }

    @JavascriptInterface
    public void send(String message) {
        main.post(() -> {
            try {
                JSONObject json = new JSONObject(message);
                WebViewJavascriptBridgeHandler handler = handlers.get(json.getString("handlerName"));
                if (handler == null) {
                    Log.w("JSBridge", "no handler for " + message);
                    return;
                }
                String callbackId = json.optString("callbackId");
                handler.handler(json.opt("data"), data -> toPage("responseId", callbackId, data));
            } catch (JSONException e) {
                Log.w("JSBridge", "bad message " + message, e);
            }
        });
    }

    public void callHandler(String name) {
        callHandler(name, null);
    }

    public void callHandler(String name, Object data) {
        toPage("handlerName", name, data);
    }

    private void toPage(String key, String value, Object data) {
        String message;
        try {
            message = new JSONObject().put(key, value).put(key.equals("responseId") ? "responseData" : "data", data).toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        main.post(() -> evaluateJavascript("WebViewJavascriptBridge._handleMessageFromNative("
                + JSONObject.quote(message) + ")", null));
    }
}
