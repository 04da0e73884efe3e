/*
 * Connects a bridge web view to native handlers: construction installs a JS interface named
 * "xd_jsbridge" and fills handlerCallbackMap with default functions, then account-module
 * functions. Native calls into the page go through callHandler. It stores any Kotlin callback
 * under a generated id in bridgeCallbackMap, which is handed to the JS interface, and queues a
 * request. Requests stay buffered until stickyWebEventHandler runs with an activity present; after
 * that they are dispatched at once. Every outgoing message, request or response, is turned into
 * JSON, Base64-encoded and evaluated as script on the main thread.
 */
package com.xd.intl.web.bridge

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils
import android.util.Base64
import com.tds.common.isc.IscServiceManager
import com.xd.sdk.core.utils.EnvHelper
import com.xd.intl.common.utils.GsonUtils
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.web.function.WebFunctionHolder
import com.xd.sdk.web.bean.JSRequest
import com.xd.sdk.web.bean.JSResponse
import com.xd.sdk.web.bridge.IBridgeWebView
import com.xd.sdk.web.bridge.IWebFunction
import com.xd.sdk.web.bridge.WebBridgeCallback
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader

class WebBridgeController(private val webView: IBridgeWebView) {

    companion object {
        const val TAG = "WebBridgeController"
    }

    private val bridgeCallbackMap: MutableMap<String, WebBridgeCallback> = mutableMapOf()
    /**
     * Non-null means outgoing requests are buffered. stickyWebEventHandler sets it to null for
     * good, after which queueMessage dispatches directly.
     */
    private var messageQueue: MutableList<Any>? = mutableListOf()
    /**
     * Keyed by function name, so a later registration with the same name replaces the earlier one.
     */
    val handlerCallbackMap: MutableMap<String, IWebFunction> = mutableMapOf()
    private var mUniqueId = 0

    /**
     * Defaults are registered before module functions, so a module function overrides a default of
     * the same name.
     */
    init {
        addJavascriptInterface()
        registerDefaultHandler()
        registerModuleHandler()
    }

    private fun addJavascriptInterface(){
        webView.addJavascript(WebBridgeJavascriptImpl(webView, this, bridgeCallbackMap),"xd_jsbridge")
    }

    private fun assetFile2Str(c: Context, urlStr: String): String? {
        var input: InputStream? = null
        try {
            input = c.assets.open(urlStr)
            val bufferedReader = BufferedReader(InputStreamReader(input))
            var line: String?
            val sb = StringBuilder()
            do {
                line = bufferedReader.readLine()
                // 跳过以 // 开头的注释行
                if (line != null && !"^\\s*\\/\\/.*".toRegex().containsMatchIn(line)) {
                    sb.append(line)
                }
            } while (line != null)
            bufferedReader.close()
            return sb.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            input?.close()
        }
        return null
    }

    private fun dispatchMessage(messageJSON: Any) {
        // Base64 with NO_WRAP gives a single line with no quotes, so it can sit inside the
        // single-quoted JS string literal below. If encoding fails, the message is logged and
        // dropped.
        val msg = GsonUtils.obj2Json(messageJSON)
        XDLogger.i("WebBridge dispatch message: \n" + msg)
        var jsonMsg: String? = null
        kotlin.runCatching {
            jsonMsg = Base64.encodeToString(msg.toByteArray(), Base64.NO_WRAP)
        }.onFailure {
            XDLogger.e("WebBridge dispatch message error: " + it.message)
        }

        if (jsonMsg == null){
            return
        }
        val javascriptCommand = String.format("javascript:WebViewJavascriptBridge._handleMessageFromNative('%s');", jsonMsg)
        //只在主线程执行
        if (Thread.currentThread() == Looper.getMainLooper().thread) {
            webView.evaluate(javascriptCommand, null)
        } else {
            Handler(Looper.getMainLooper()).post { webView.evaluate(javascriptCommand, null) }
        }
    }

    private fun queueMessage(message: Any) {
         this.messageQueue?.apply {
             this.add(message)
         } ?: run {
            dispatchMessage(message)
        }
    }

    private fun registerDefaultHandler(){
        WebFunctionHolder.INSTANCE.getDefaultHandler().forEach {
            registerHandler(it)
        }
    }
    private fun registerModuleHandler(){
        // A missing service, failed call or bad cast is caught, so module functions are optional.
        // The error is logged only when the environment is debuggable.
        kotlin.runCatching {
            //拿到模块提供的web函数
            IscServiceManager.service("XDAccount").method("getAccountWebFunctions").call() as List<IWebFunction>
        }.onSuccess { list ->
            //注册模块提供的web函数
            list.forEach {
                registerHandler(it)
            }
        }.onFailure {
            if (EnvHelper.isLogDebuggable())
                XDLogger.d("registerAccountHandler error: " + it.message)
        }
    }

    /**
     * @param handlerName 调用h5的方法
     * @param data 给h5传的数据
     * @param callback 获取到h5的反调
     */
    fun callHandler(handlerName: String, data: Any?, callback: ((String) -> Unit)?) {
        // Example id: counter 3 and 1520 ms of thread CPU time give "JAVA_CB_3_1520". Without a
        // callback the id is "", telling the page no reply is wanted.
        val callbackStr = if (callback != null) {
            String.format("JAVA_CB_%s", "${++mUniqueId}_${SystemClock.currentThreadTimeMillis()}")//todo 能不能有好点的方式将callbackid合成唯一标识
                .apply {
                bridgeCallbackMap[this] = object : WebBridgeCallback {
                    override fun callback(data: String) {
                        callback.invoke(data)
                    }
                }
            }
        } else ""
        // An empty handler name sends nothing.
        if (!TextUtils.isEmpty(handlerName)) {
            val requestJS = JSRequest(callbackStr,data,handlerName )
            queueMessage(requestJS)
        }
    }

    fun registerHandler(handler: IWebFunction) {
        handlerCallbackMap[handler.name] = handler
    }

    fun release() {
        // Only the two maps are cleared; any buffered messages remain in messageQueue.
        bridgeCallbackMap.clear()
        handlerCallbackMap.clear()
    }

    fun sendResponse(data: Any?, callbackId: String) {
        // An empty id means the caller expects no reply, so nothing is sent.
        if (TextUtils.isEmpty(callbackId)) return
        val jsResponse = JSResponse(callbackId,data)
        if (Thread.currentThread() == Looper.getMainLooper().thread) {
            dispatchMessage(jsResponse)
        } else {
            Handler(Looper.getMainLooper()).post { dispatchMessage(jsResponse) }
        }
    }

    fun stickyWebEventHandler() {
        // Without an activity the queue is kept for a later call. After one flush the queue is
        // null, so repeat calls dispatch nothing.
        if (webView.providerActivity() == null) return
        messageQueue?.forEach {
            dispatchMessage(it)
        }
        messageQueue = null
    }
}
