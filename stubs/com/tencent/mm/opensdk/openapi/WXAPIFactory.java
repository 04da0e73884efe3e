package com.tencent.mm.opensdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

/**
 * Stand-in for the WeChat open SDK's entry, on a device where a current WeChat is installed: it
 * accepts every request. A payment is answered as WeChat answers when the user backs out of its
 * pay sheet: it starts the app's "<package>.wxapi.WXPayEntryActivity" with a cancelled PayResp,
 * which handleIntent hands to the entry's handler. No payment is ever paid. A message is answered
 * as WeChat answers once the user has sent it: "<package>.wxapi.WXEntryActivity" gets a done
 * SendMessageToWX.Resp with the request's transaction.
 */
public class WXAPIFactory {
    private static final String EXTRA_RESP_TYPE = "wx_stand_in_resp_type";
    private static final String EXTRA_ERR_CODE = "wx_stand_in_err_code";
    private static final String EXTRA_PREPAY_ID = "wx_stand_in_prepay_id";
    private static final String EXTRA_TRANSACTION = "wx_stand_in_transaction";

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return createWXAPI(context, appId);
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                return true;
            }

            // The API level the sharing code checks for.
            @Override
            public int getWXAppSupportAPI() {
                return 654314752;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                // WeChat answers in a new task on the app's wxapi entry for the request's kind.
                String pkg = context.getPackageName();
                Intent answer = new Intent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (req instanceof PayReq) {
                    context.startActivity(answer
                            .setComponent(new ComponentName(pkg, pkg + ".wxapi.WXPayEntryActivity"))
                            .putExtra(EXTRA_RESP_TYPE, 5)
                            .putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL)
                            .putExtra(EXTRA_PREPAY_ID, ((PayReq) req).prepayId));
                } else if (req instanceof SendMessageToWX.Req) {
                    context.startActivity(answer
                            .setComponent(new ComponentName(pkg, pkg + ".wxapi.WXEntryActivity"))
                            .putExtra(EXTRA_RESP_TYPE, 2)
                            .putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK)
                            .putExtra(EXTRA_TRANSACTION, req.transaction));
                }
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null) return false;
                if (intent.getIntExtra(EXTRA_RESP_TYPE, 0) == 2) {
                    SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
                    resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
                    resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
                    handler.onResp(resp);
                    return true;
                }
                if (intent.getIntExtra(EXTRA_RESP_TYPE, 0) != 5) return false;
                PayResp resp = new PayResp();
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
                resp.prepayId = intent.getStringExtra(EXTRA_PREPAY_ID);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
