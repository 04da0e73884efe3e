/*
 * Turns a WebView into a two-way bridge: configure installs a WebViewClient that injects a small
 * script defining window._xd_jsbridge.invoke, and registers a native object named xd_android that
 * the script calls. Incoming JSON strings are parsed; a close action goes to the subclass's
 * handleUnifiedCloseAction, and every other parsed message is pushed to jsDataSubject for
 * subscribers. Page callbacks log in debug mode and then defer to the optional
 * JsWebViewClientDelegate, falling back to WebViewClient defaults when it is null.
 */
package com.xd.sdk.common.utils

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import android.graphics.Bitmap
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.xd.intl.common.base.ICommonJSInterface
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.EnvHelper
import org.json.JSONObject

abstract class WebViewConfigImpl : WebJsBridgeConfigDelegate {

    // js::Native
    private val _jsDataSubject: PublishSubject<JSONObject> = PublishSubject.create()
    /**
     * Read-only view of the subject, so only methodInvoke can emit; as a PublishSubject it
     * delivers messages only to observers already subscribed, and earlier ones are lost.
     */
    val jsDataSubject: Observable<JSONObject> = _jsDataSubject.hide()

    /**
     * Replaces any webViewClient already set; the JavaScript interface takes effect from the next
     * page load, so call this before loading the URL.
     */
    override fun configure(webView: WebView, jsWebViewClientDelegate: JsWebViewClientDelegate?) {
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                if (EnvHelper.isLogDebuggable()) {
                    XDLogger.d("onPageFinished: url = $url")
                }
                // Runs the same bridge script again once the page has loaded, through a
                // javascript: URL whose result is not read.
                view?.loadUrl("javascript:;(function (window) {\n  window._xd_jsbridge = {\n    invoke: function (urlString) {\n      try {\n             window.xd_android.methodInvoke(urlString)      } catch (error) {\n        console.error('xd-jsbridge error::', error)\n      }\n    },\n  };\n  window._xd_jsbridge.env = {};\n})(window);")
                jsWebViewClientDelegate?.onPageFinished(view, url)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Injects the bridge script as the page starts; invoke forwards its argument to
                // xd_android.methodInvoke and only logs errors to the console.
                view?.evaluateJavascript("javascript:;(function (window) {\n  window._xd_jsbridge = {\n    invoke: function (urlString) {\n      try {\n             window.xd_android.methodInvoke(urlString)      } catch (error) {\n        console.error('xd-jsbridge error::', error)\n      }\n    },\n  };\n  window._xd_jsbridge.env = {};\n})(window);") { value ->
                    XDLogger.i("onPageStarted: inject interface value: $value")
                }
                jsWebViewClientDelegate?.onPageStarted(view, url, favicon)
            }

            override fun onReceivedError(
                view: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?
            ) {
                if (EnvHelper.isLogDebuggable()) {
                    XDLogger.d("onReceivedError: errorCode = $errorCode, description = $description, failingUrl = $failingUrl")
                }
                // A present delegate replaces the default handling rather than adding to it; the
                // same holds for the HTTP error and URL loading callbacks below.
                if (jsWebViewClientDelegate != null) {
                    jsWebViewClientDelegate.onReceivedError(view, errorCode, description, failingUrl)
                } else {
                    super.onReceivedError(view, errorCode, description, failingUrl)
                }
            }

            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse?
            ) {
                if (EnvHelper.isLogDebuggable()) {
                    XDLogger.d("onReceivedHttpError: request = ${request?.url}, errorResponse = ${errorResponse?.reasonPhrase}")
                }
                if (jsWebViewClientDelegate != null) {
                    jsWebViewClientDelegate.onReceivedHttpError(view, request, errorResponse)
                } else {
                    super.onReceivedHttpError(view, request, errorResponse)
                }
            }

            override fun shouldInterceptRequest(
                view: WebView?,
                url: String?
            ): WebResourceResponse? {
                if (EnvHelper.isLogDebuggable()) {
                    XDLogger.d("shouldInterceptRequest: url = $url")
                }
                // A non-null response from the delegate is served; null falls through to the
                // default loading.
                if (jsWebViewClientDelegate != null) {
                    val response = jsWebViewClientDelegate.shouldInterceptRequest(view, url)
                    if (response != null) return response
                }
                return super.shouldInterceptRequest(view, url)
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (EnvHelper.isLogDebuggable()) {
                    XDLogger.d("shouldOverrideUrlLoading: url = $url")
                }
                return if (jsWebViewClientDelegate != null) {
                    jsWebViewClientDelegate.shouldOverrideUrlLoading(view, url)
                } else {
                    super.shouldOverrideUrlLoading(view, url)
                }
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                if (EnvHelper.isLogDebuggable()) {
                    XDLogger.d("shouldOverrideUrlLoading: request = ${request?.url}")
                }
                return if (jsWebViewClientDelegate != null) {
                    jsWebViewClientDelegate.shouldOverrideUrlLoading(view, request)
                } else {
                    super.shouldOverrideUrlLoading(view, request)
                }
            }
        }
        // Registered under xd_android, the name the injected script calls; Android invokes
        // methodInvoke on a background thread, not the UI thread, so subscribers and
        // handleUnifiedCloseAction run there.
        webView.addJavascriptInterface(object : ICommonJSInterface {

            @JavascriptInterface
            override fun methodInvoke(jsonStr: String?) {
                if (EnvHelper.isLogDebuggable()) {
                    XDLogger.d("methodInvoke: jsonStr = $jsonStr")
                }
                // A null payload is dropped, logged only in debug mode.
                if (jsonStr == null) return
                try {
                    val json = JSONObject(jsonStr)
                    // For example {"name":"action_close"} goes only to handleUnifiedCloseAction
                    // and is not emitted, while {"name":"share","data":{...}} or a message without
                    // a name is emitted whole.
                    when (json.optString(WebJsBridgeConfigDelegate.ACTION_EXTRA_NAME)) {
                        WebJsBridgeConfigDelegate.ACTION_CLOSE -> {
                            return this@WebViewConfigImpl.handleUnifiedCloseAction()
                        }

                        else -> {}
                    }
                    _jsDataSubject.onNext(json)
                } catch (e: Exception) {
                    // Malformed JSON and exceptions thrown by handleUnifiedCloseAction are caught
                    // here and only logged; the message is dropped.
                    XDLogger.e("handle methodInvoke error: ${e.message}")
                }
                return
            }
        }, "xd_android")
    }

    /**
     * Called on the JavaScript interface thread for a close message, so work on views must be
     * posted to the UI thread.
     */
    abstract fun handleUnifiedCloseAction()
}
