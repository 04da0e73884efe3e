package com.xd.sdk.web

import android.app.DialogFragment
import android.content.DialogInterface
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.google.gson.reflect.TypeToken
import com.xd.intl.common.callback.WebActionCallback
import com.xd.intl.web.kit.ColorUtil
import com.xd.sdk.common.R
import com.xd.sdk.common.entities.WebActionType
import com.xd.sdk.core.utils.GsonUtils
import com.xd.sdk.web.bean.WebParams
import com.xd.sdk.web.bridge.IWebViewContainer
import org.json.JSONObject

/**
 * Full-screen dialog holding an XDBridgeWebView; the page's UI functions reach it as the view's
 * container. The WebActionCallback hears once, with WebActionType.CLOSE: "closePage" gives the
 * page's JSON as a map, any other close (close button, back key) gives null.
 * The url's query may carry xdNav=0 (no back button), xdClose=0 (no close button),
 * xdBgColor=<hex> (background) and xdNoUI=1 (an invisible, untouchable dialog).
 * The UI functions' data, in plain keys (the tree holds no page-side script):
 * closeButton and navigation {"show": true|false}, backgroundColor {"color": "<hex>"}.
 */
class XDWebBridgeFragment : DialogFragment(), IWebViewContainer {

    private var webParams: WebParams? = null
    private var actionCallback: WebActionCallback? = null
    private var webView: XDBridgeWebView? = null
    private var reported = false
    private var noUI = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Params live in fields only; a fragment recreated by the system has none and closes.
        val params = webParams ?: run {
            dismissAllowingStateLoss()
            return null
        }
        val root = inflater.inflate(R.layout.xd_fragment_web_bridge, container, false)
        val bridgeWebView = XDBridgeWebView(params.activity).apply {
            setWebViewContainer(this@XDWebBridgeFragment)
            setWebActionCallback(actionCallback)
        }
        webView = bridgeWebView
        root.findViewById<ViewGroup>(R.id.xd_web_container)?.addView(bridgeWebView)
        root.findViewById<View>(R.id.xd_web_close)?.setOnClickListener { dismissAllowingStateLoss() }
        root.findViewById<View>(R.id.xd_web_back)?.setOnClickListener {
            if (bridgeWebView.canGoBack()) bridgeWebView.goBack() else dismissAllowingStateLoss()
        }
        val uri = Uri.parse(params.url)
        val query = { name: String -> if (uri.isHierarchical) uri.getQueryParameter(name) else null }
        showView(root, R.id.xd_web_back, query("xdNav") != "0")
        showView(root, R.id.xd_web_close, query("xdClose") != "0")
        query("xdBgColor")?.let { setBackground(root, it) }
        noUI = query("xdNoUI") == "1"
        if (noUI) root.visibility = View.INVISIBLE
        bridgeWebView.loadUrl(params.url)
        return root
    }

    override fun onStart() {
        super.onStart()
        if (noUI) {
            dialog?.window?.addFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            )
        }
    }

    override fun providerJsBridgeData(script: String, jsonData: JSONObject) {
        val root = view ?: return
        when (script) {
            "closePage" -> {
                report(GsonUtils.gson.fromJson(jsonData.toString(), object : TypeToken<Map<String, Any?>>() {}.type))
                dismissAllowingStateLoss()
            }
            "closeButton" -> showView(root, R.id.xd_web_close, jsonData.optBoolean("show"))
            "navigation" -> showView(root, R.id.xd_web_back, jsonData.optBoolean("show"))
            "backgroundColor" -> setBackground(root, jsonData.optString("color"))
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        report(null)
        webView?.destroy()
        webView = null
    }

    private fun report(map: Map<String, Any?>?) {
        if (reported) return
        reported = true
        actionCallback?.onAction(WebActionType.CLOSE, map)
    }

    private fun showView(root: View, id: Int, show: Boolean) {
        root.findViewById<View>(id)?.visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun setBackground(root: View, color: String) {
        runCatching { Color.parseColor(ColorUtil.colorString2ARGBFormat(color)) }.onSuccess {
            root.setBackgroundColor(it)
            webView?.setBackgroundColor(it)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(webParams: WebParams, actionCallback: WebActionCallback?): XDWebBridgeFragment =
            XDWebBridgeFragment().apply {
                this.webParams = webParams
                this.actionCallback = actionCallback
            }
    }
}
