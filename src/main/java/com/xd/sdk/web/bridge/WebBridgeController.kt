/*
 * Connects native code to a page's JavaScript bridge: on construction it installs a
 * WebBridgeJavascriptImpl under the name xd_jsbridge and fills a name-to-handler map from default
 * and module-provided functions. Native-to-JS calls go through callHandler, which stores an
 * optional callback under a generated id and queues a JSRequest. Messages wait in messageQueue
 * until stickyWebEventHandler flushes it, and are sent immediately after that. Each outgoing
 * message is serialized to JSON, Base64-encoded and evaluated on the main thread, and results of
 * JS-to-native calls return through sendResponse.
 */
package com.xd.sdk.web.bridge

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils
import android.util.Base64
import com.xd.sdk.core.isc.IscServiceManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.core.utils.GsonUtils
import com.xd.sdk.web.bean.JSRequest
import com.xd.sdk.web.bean.JSResponse
import com.xd.sdk.web.function.WebFunctionHolder
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader

/**
 * 桥controller
 */
class WebBridgeController(
    /**
     * Webview
     */
    private val webView: IBridgeWebView
) {
    /**
     * 计数器（辅助生成callback标识符
     */
    private var mUniqueId = 0

    /**
     * 为java调js 每一次调用生成一个新的callback，并且记录到map中，响应的时候通过bridge再来回调生成的cb
     */
    private val bridgeCallbackMap = mutableMapOf<String, WebBridgeCallback>()

    /**
     * 消息队列
     */
    private var messageQueue: MutableList<Any>? = mutableListOf()

    /**
     * handlerMap，用于js向native注册对应的处理函数
     */
    private val handlerCallbacks = mutableMapOf<String, IWebFunction>()

    /**
     * registerModuleHandler runs after registerDefaultHandler, so a module function with the same
     * name replaces the default one.
     */
    init {
        addJavascriptInterface()
        registerDefaultHandler()
        registerModuleHandler()
    }

    /**
     * 注入js
     */
    private fun addJavascriptInterface() {
        // The interface shares bridgeCallbackMap with this controller, so callbacks stored by
        // callHandler are found when JS calls response.
        webView.addJavascript(WebBridgeJavascriptImpl(webView, this, bridgeCallbackMap), "xd_jsbridge")
    }

    /**
     * 读取assets文件内容，跳过以//开头的注释行
     */
    private fun assetFile2Str(context: Context, urlStr: String): String? {
        var `in`: InputStream? = null
        var bufferedReader: BufferedReader? = null
        try {
            `in` = context.assets.open(urlStr)
            bufferedReader = BufferedReader(InputStreamReader(`in`))
            var line: String?
            val sb = StringBuilder()
            do {
                line = bufferedReader.readLine()
                // Lines whose first non-space characters are // are dropped, and kept lines are
                // appended without separators, so the result has no newlines.
                if (line != null && !line.matches(Regex("^\\s*\\/\\/.*"))) {
                    sb.append(line)
                }
            } while (line != null)
            bufferedReader.close()
            return sb.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            if (null != `in`) {
                `in`.close()
            }
        }
        return null
    }

    /**
     * 普通调用
     */
    private fun dispatchMessage(message: Any?) {
        val messageJson: String = GsonUtils.obj2Json(message)
        XDLogger.i("WebBridge dispatch message: \n${messageJson}")
        runCatching {
            // NO_WRAP keeps the Base64 payload on one line of Base64 characters only, so it can
            // sit inside the single-quoted JS string literal.
            Base64.encodeToString(messageJson.toByteArray(), Base64.NO_WRAP)
        }
            .onFailure {
                XDLogger.e("WebBridge dispatch message error: ${it.message}")
            }
            .onSuccess {
                val js = String.format("javascript:WebViewJavascriptBridge._handleMessageFromNative('%s');", it)
                // Evaluation runs on the main thread; from any other thread the call is posted to
                // a new main-looper Handler.
                if (Thread.currentThread() === Looper.getMainLooper().thread) {
                    webView.evaluate(js, null)
                } else {
                    Handler(Looper.getMainLooper()).post { webView.evaluate(js, null) }
                }
            }
    }

    /**
     * 队列未释放时先缓存消息，否则直接发送
     */
    private fun queueMessage(message: Any) {
        // messageQueue stays non-null until stickyWebEventHandler flushes it, so messages sent
        // before then are buffered in order.
        if (null != messageQueue) {
            messageQueue!!.add(message)
        } else {
            dispatchMessage(message)
        }
    }

    /**
     * 默认函数实现
     */
    private fun registerDefaultHandler() {
        WebFunctionHolder.INSTANCE.defaultHandler.forEach { web ->
            registerHandler(web)
        }
    }

    /**
     * 注册各个模块的js处理事件，进行统一注册
     */
    private fun registerModuleHandler() {
        val pairs = listOf(
            Triple(
                "com.xd.sdk.account.isc.IscXDAccountService",
                "XDAccount",
                "getAccountWebFunctions"
            ),
            Triple(
                "com.xd.sdk.common.isc.IscBridgeCommonService",
                "XDBridgeCommon",
                "providerWebFunctions"
            ),
            Triple(
                "com.xd.sdk.sharing.isc.IscSharingService",
                "XDSharing",
                "providerWebFunctions"
            )
        )
        val functionList = mutableListOf<IWebFunction>()
        pairs.forEach {
            val (iscServiceName, serviceName, methodName) = it
            kotlin.runCatching {
                // The service class is loaded by reflection only when not yet registered; if
                // loading or the call fails, that module is skipped.
                if (IscServiceManager.hasService(serviceName).not()) {
                    val scanClz = Class.forName(iscServiceName)
                    IscServiceManager.register(scanClz)
                }
                val methodResult = IscServiceManager.getService(serviceName).getMethod(methodName).call()
                // A result that is not a List throws here and goes to onFailure like any other
                // error, which is logged only when debug logging is on.
                methodResult as List<IWebFunction>
            }.onSuccess {
                functionList.addAll(it)
            }.onFailure {
                if (EnvHelper.isLogDebuggable()) {
                    XDLogger.d("registerModuleHandler error: [service:$serviceName, method:$methodName], reason: ${it.message}")
                }
            }
        }
        // 统一进行注册
        functionList.forEach { function ->
            registerHandler(function)
        }
    }


    /**
     * 执行js 因为现在执行有缓存，需要在bridge中添加对应的注册
     * handlerName
     * 指定js端存在的方法
     */
    fun callHandler(handlerName: String, values: Any?, callback: ((String) -> Unit)?) {
        var functionId = ""
        if (null != callback) {
            // Example: the third callback, created when the thread clock reads 1500 ms, gets the
            // id JAVA_CB_3_1500; without a callback the id stays empty.
            functionId = String.format("JAVA_CB_%s", "${++mUniqueId}_${SystemClock.currentThreadTimeMillis()}")
            bridgeCallbackMap[functionId] = object : WebBridgeCallback {
                override fun callback(data: String) {
                    callback.invoke(data)
                }
            }
        }
        if (!TextUtils.isEmpty(handlerName)) {
            queueMessage(JSRequest(functionId, values, handlerName))
        }
    }

    /**
     * (注册指定handler)
     */
    fun registerHandler(handler: IWebFunction) {
        // Handlers are keyed by name, so registering a second function with the same name replaces
        // the first.
        handlerCallbacks[handler.name] = handler
    }

    /**
     * release
     */
    fun release() {
        bridgeCallbackMap.clear()
        handlerCallbacks.clear()
    }

    /**
     * sendResponse
     */
    fun sendResponse(data: Any?, callbackId: String) {
        // Requests that arrived without a callback id get no reply.
        if (TextUtils.isEmpty(callbackId)) {
            return
        }
        val response = JSResponse(callbackId, data)
        if (Thread.currentThread() === Looper.getMainLooper().thread) {
            dispatchMessage(response)
        } else {
            Handler(Looper.getMainLooper()).post { dispatchMessage(response) }
        }
    }

    /**
     * sticky web event
     */
    fun stickyWebEventHandler() {
        // Without an activity the queue is kept, so a later call can still flush it.
        if (webView.providerActivity() == null) return
        messageQueue?.also {
            it.forEach { message ->
                dispatchMessage(message)
            }
            // Setting the queue to null switches queueMessage to direct dispatch for all later
            // messages, so the flush happens at most once.
            messageQueue = null
        }
    }

    /**
     * js handler
     */
    val handlerCallbackMap get() = handlerCallbacks

    companion object {
        const val TAG = "WebBridgeController"
    }
}
