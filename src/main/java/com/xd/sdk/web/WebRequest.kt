package com.xd.sdk.web

import android.os.Handler
import android.os.Looper
import com.xd.intl.common.callback.WebActionCallback
import com.xd.sdk.web.bean.WebParams

/**
 * Opens SDK web pages: in a dialog with the JS bridge (openWebPage), or loaded in a hidden bridge
 * view that lives one minute (preloadWebPage).
 */
object WebRequest {
    fun openWebPage(webParams: WebParams, actionCallback: WebActionCallback? = null) {
        if (webParams.url.isEmpty()) {
            // An empty url still notifies the listener, with code 0 and a null payload.
            actionCallback?.onAction(0, null)
            return
        }
        val fragment = XDWebBridgeFragment.newInstance(webParams, actionCallback)
        fragment.show(webParams.activity.fragmentManager, "XDWebBridgeFragment")
    }

    fun preloadWebPage(webParams: WebParams) {
        if (webParams.url.isEmpty()) {
            return
        }
        val xdBridgeWebView = XDBridgeWebView(webParams.activity)
        xdBridgeWebView.setPreloadTag()
        xdBridgeWebView.loadUrl(webParams.url)
        // The preloaded view is destroyed on the main thread one minute after loading starts.
        Handler(Looper.getMainLooper()).postDelayed({ xdBridgeWebView.destroy() }, 60 * 1000)
    }
}
