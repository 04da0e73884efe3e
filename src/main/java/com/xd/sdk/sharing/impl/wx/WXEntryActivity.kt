/*
 * Receives WeChat share results. The WeChat SDK delivers its response in the intent that starts
 * this activity (the app's "<package>.wxapi.WXEntryActivity"), or in a new intent to a running
 * instance, and handleIntent dispatches it to onResp. onResp turns a share response into a
 * broadcast on WECHAT_SHARE_BROADCAST_NAME, which WeChatShareImpl listens to, and then closes.
 */
package com.xd.sdk.sharing.impl.wx

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.xd.intl.common.utils.XDConfigManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.SimpleLocalBroadcastManager

class WXEntryActivity : Activity(), IWXAPIEventHandler {

    private var wxApi: IWXAPI? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            wxApi = WXAPIFactory.createWXAPI(this, XDConfigManager.getInstance().xdConfig?.weChatConfig?.appId, true)
            wxApi?.handleIntent(intent, this)
        } catch (e: Exception) {
            XDLogger.e("wxApi handleIntent exception: ${e.message}")
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        wxApi?.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {

    }

    override fun onResp(resp: BaseResp?) {
        XDLogger.i("wechat share onResp type: ${resp?.type}, errCode: ${resp?.errCode}")
        if (resp is SendMessageToWX.Resp) {
            val manager = SimpleLocalBroadcastManager.getBroadCastManager(WeChatShareImpl.WECHAT_SHARE_BROADCAST_NAME)
            when (resp.errCode) {
                BaseResp.ErrCode.ERR_OK -> manager.sendBroadcast(0)
                BaseResp.ErrCode.ERR_USER_CANCEL -> manager.sendBroadcast(-1)
                else -> manager.sendBroadcast(-2, mapOf("errorCode" to resp.errCode, "errorMsg" to resp.errStr))
            }
        }
        finish()
    }
}
