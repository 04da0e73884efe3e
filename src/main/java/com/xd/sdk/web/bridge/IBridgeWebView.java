/*
 * Abstracts a web view with a JavaScript bridge: it loads URLs, registers named IWebFunction
 * handlers, calls page handlers with a string callback and exposes its hosting activity and
 * container.
 */
package com.xd.sdk.web.bridge;

import android.app.Activity;

import com.xd.intl.common.callback.WebActionCallback;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public interface IBridgeWebView {

    void setWebActionCallback(WebActionCallback callback);

    WebActionCallback getWebActionCallback();

    void addJavascript(Object jsInterface, String name);

    void loadUrl(String url);

    /**
     * The reply reaches the caller as a String passed to a Kotlin function.
     */
    void callHandler(String handlerName, Object data, Function1<? super String, Unit> callback);

    void evaluate(String script, Object callback);

    void registerHandler(IWebFunction webFunction);

    String getUrl();

    void destroy();

    Activity providerActivity();

    void setWebViewContainer(IWebViewContainer container);

    IWebViewContainer providerWebViewContainer();

    void attachActivity(Activity activity);

}
