/*
 * Lets the bridge layer drive a WebView through IBridgeWebView. Handler registration and
 * native-to-page calls are passed to a WebBridgeController bound to this view. The action
 * callback, container and activity are only stored here, for bridge functions to read. The
 * activity starts as the constructing context when that context is an Activity, and attachActivity
 * can replace it. Destroy releases the controller before the WebView itself goes away.
 */
package com.xd.sdk.web

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebView
import android.webkit.WebViewClient
import com.xd.intl.common.callback.WebActionCallback
import com.xd.sdk.web.bridge.IBridgeWebView
import com.xd.sdk.web.bridge.IWebFunction
import com.xd.sdk.web.bridge.IWebViewContainer
import com.xd.sdk.web.bridge.WebBridgeController

/**
 * The SDK's web view with the JS bridge: the page calls native through the "xd_jsbridge" object
 * and native answers through WebViewJavascriptBridge._handleMessageFromNative (WebBridgeController).
 */
@SuppressLint("SetJavaScriptEnabled", "ViewConstructor")
class XDBridgeWebView(context: Context) : WebView(context), IBridgeWebView {

    /**
     * Null when the context is not an Activity, until attachActivity supplies one.
     */
    private var activity: Activity? = context as? Activity
    private var webActionCallback: WebActionCallback? = null
    private var webViewContainer: IWebViewContainer? = null
    private val bridgeController = WebBridgeController(this)

    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // 页面的桥脚本已就绪，发送callHandler缓存的消息
                bridgeController.stickyWebEventHandler()
            }
        }
    }

    /**
     * Marks a view that only preloads a page (WebRequest.preloadWebPage).
     */
    fun setPreloadTag() {
        tag = PRELOAD_TAG
    }

    override fun setWebActionCallback(callback: WebActionCallback?) {
        webActionCallback = callback
    }

    override fun getWebActionCallback(): WebActionCallback? = webActionCallback

    override fun addJavascript(jsInterface: Any, name: String) {
        addJavascriptInterface(jsInterface, name)
    }

    override fun callHandler(handlerName: String, data: Any?, callback: ((String) -> Unit)?) {
        bridgeController.callHandler(handlerName, data, callback)
    }

    @Suppress("UNCHECKED_CAST")
    override fun evaluate(script: String, callback: Any?) {
        // A callback of any other type becomes null, so the script still runs but its result is
        // dropped.
        evaluateJavascript(script, callback as? ValueCallback<String>)
    }

    override fun registerHandler(webFunction: IWebFunction) {
        bridgeController.registerHandler(webFunction)
    }

    override fun providerActivity(): Activity? = activity

    override fun setWebViewContainer(container: IWebViewContainer?) {
        webViewContainer = container
    }

    override fun providerWebViewContainer(): IWebViewContainer? = webViewContainer

    override fun attachActivity(activity: Activity?) {
        this.activity = activity
    }

    override fun destroy() {
        // The controller is released first, then the view is detached from its parent so no layout
        // keeps a destroyed WebView, and only then is the WebView destroyed.
        bridgeController.release()
        (parent as? ViewGroup)?.removeView(this)
        super.destroy()
    }

    companion object {
        /**
         * setPreloadTag stores this as the view's tag, so a preloading view can be told apart by
         * its tag.
         */
        const val PRELOAD_TAG = "xd_preload"
    }
}
