/*
 * Receives WeChat Pay results. The WeChat SDK delivers its response in the intent that starts this
 * activity, or in a new intent to a running instance, and handleIntent dispatches it to onResp.
 * onResp turns a pay response into a broadcast on WX_BROAD_CAST_NAME, which WechatPayTaskImpl
 * listens to, and then closes the activity. While alive, the activity also listens for WeChat's
 * refresh broadcast and registers the app id again when it arrives.
 */
package com.xd.sdk.payment.impl.wechatpay

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle

import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.xd.intl.common.utils.XDConfigManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.SimpleLocalBroadcastManager

class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    /**
     * Created in onCreate with the configured WeChat app id and reused by onNewIntent and the
     * refresh receiver. If creation throws it stays null, and those calls then do nothing.
     */
    private var wxApi: IWXAPI? = null
    private var wxBroadcastReceiver: BroadcastReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val xdConfig = XDConfigManager.getInstance().xdConfig
        val wxAppId = xdConfig?.weChatConfig?.appId
        try {
            // An exception from creating the API or handling the intent is only logged, so
            // onCreate still goes on to register the refresh receiver.
            wxApi = WXAPIFactory.createWXAPI(this, wxAppId, true)
            wxApi?.handleIntent(intent, this)
        } catch (e: Exception) {
            XDLogger.e("wxApi handleIntent exception: ${e.message}")
        }

        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                try {
                    wxApi?.registerApp(wxAppId)
                } catch (e: Exception) {
                    XDLogger.e("onReceive WeChat refresh wxapp action and registerApp error: ${e.message}")
                }
            }
        }
        val broadcastFilter = IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP")
        // Kept in wxBroadcastReceiver so onDestroy can unregister it. The receiver is registered
        // as exported because the refresh broadcast is sent by the WeChat app, not by this app.
        // What ContextCompat.registerReceiver (androidx core 1.9) does; the build's core 1.6 lacks it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, broadcastFilter, RECEIVER_EXPORTED)
        } else {
            registerReceiver(receiver, broadcastFilter)
        }
        wxBroadcastReceiver = receiver
    }

    override fun onDestroy() {
        wxBroadcastReceiver?.run { unregisterReceiver(this) }
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replacing the stored intent keeps getIntent consistent with the response now being
        // handled.
        setIntent(intent)
        wxApi?.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {

    }

    override fun onResp(resp: BaseResp?) {
        XDLogger.i(
            "wechat pay onResp type: ${resp?.type}, errCode: ${resp?.errCode}"
        )

        resp?.run {
            // 5 is the pay response type
            if (5 == type) {
                // Only errCode is mapped here. Success and cancel send bare actions, and any other
                // code sends FAILED with errStr as msg, which WechatPayTaskImpl passes to its
                // callback.
                when (errCode) {
                    BaseResp.ErrCode.ERR_OK -> {
                        //支付成功
                        SimpleLocalBroadcastManager.getBroadCastManager(WX_BROAD_CAST_NAME)
                            .sendBroadcast(RESULT_ACTION_SUCCESS)
                    }
                    BaseResp.ErrCode.ERR_USER_CANCEL -> {
                        //用户主动取消
                        SimpleLocalBroadcastManager.getBroadCastManager(WX_BROAD_CAST_NAME)
                            .sendBroadcast(RESULT_ACTION_CANCEL)
                    }
                    else -> {
                        //未知错误
                        SimpleLocalBroadcastManager.getBroadCastManager(WX_BROAD_CAST_NAME)
                            .sendBroadcast(RESULT_ACTION_FAILED, mapOf("msg" to errStr))
                    }
                }
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // 关闭页面的进入与退出动画
            overrideActivityTransition(OVERRIDE_TRANSITION_CLOSE, 0, 0)
        }else{
            @Suppress("DEPRECATION")
            overridePendingTransition(0, 0)
        }

        // finish runs for every response, including a null one or a non-pay type, so the activity
        // closes after whatever WeChat returns.
        finish()
    }

    companion object {
        const val WX_BROAD_CAST_NAME: String = "broad_cast_wechat"
        /**
         * Action codes read by WechatPayTaskImpl's receiver. CANCEL exists only on this channel;
         * the Alipay side reports cancellation through its status code instead.
         */
        const val RESULT_ACTION_SUCCESS: Int = 1
        const val RESULT_ACTION_FAILED: Int = -1
        const val RESULT_ACTION_CANCEL: Int = -2
    }
}
