/*
 * Opens web content described by a WebParams in one of three ways: it can evaluate a bridge
 * function in a hidden XDBridgeWebView, show an XDWebBridgeFragment dialog, or preload a page in a
 * web view that is destroyed later. Each entry point checks the url first.
 */
package com.xd.intl.web

import android.os.Handler
import android.os.Looper
import com.xd.intl.common.callback.WebActionCallback
import com.xd.sdk.web.XDBridgeWebView
import com.xd.sdk.web.XDWebBridgeFragment
import com.xd.sdk.web.bean.WebParams

object WebRequest {
    /**
     * 加载 url，并执行 js 方法
     */
    fun evalJavascript(webParams: WebParams, callback: (String) -> Unit){
        // An empty url returns without ever invoking callback, so callers cannot rely on a reply.
        if(webParams.url.isEmpty()){
            return
        }
        val xdBridgeWebView = XDBridgeWebView(webParams.activity)
        xdBridgeWebView.loadUrl(webParams.url)
        // The handler result is passed to callback unchanged.
        xdBridgeWebView.callHandler(webParams.functionName, webParams.data){ retValue -> callback.invoke(retValue) }
    }

    /**
     * 以弹窗形式打开网页
     * @param webParams  web 参数，包含要加载的 url，及 js 方法名 functionName
     * @param actionCallback 如果需要监听 web 处理结果，传递该参数
     */
    fun openWebPage(webParams: WebParams, actionCallback: WebActionCallback? = null){
        if(webParams.url.isEmpty()){
            // Unlike the other two entry points, an empty url still notifies the listener, with
            // code 0 and a null payload.
            actionCallback?.onAction(0, null)
            return
        }
        val fragment = XDWebBridgeFragment.newInstance(webParams, actionCallback)
        fragment.show(webParams.activity.fragmentManager, "XDWebBridgeFragment")
    }

    /**
     * 预加载页面，一分钟后销毁
     * @param webParams  web 参数，包含要加载的 url，及 js 方法名 functionName
     */
    fun preloadWebPage(webParams: WebParams){
        if(webParams.url.isEmpty()){
            return
        }
        val xdBridgeWebView = XDBridgeWebView(webParams.activity)
        xdBridgeWebView.setPreloadTag()
        xdBridgeWebView.loadUrl(webParams.url)

        // Binding to the main looper makes the destroy run on the UI thread, whatever thread
        // preloadWebPage was called from.
        val handler = Handler(Looper.getMainLooper())
        // The delay is 60 * 1000 = 60000 ms, so the preloaded view lives for one minute after
        // loading starts.
        handler.postDelayed(
            /**  60 秒后销毁 */
            {
                xdBridgeWebView.destroy()
            },
            /** 延迟时间 1 分钟 */
            60 * 1000)
    }
}
