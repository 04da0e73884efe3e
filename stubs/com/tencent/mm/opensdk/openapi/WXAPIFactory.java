package com.tencent.mm.opensdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

/**
 * Stand-in for the WeChat open SDK's entry, on a device where a current WeChat is installed: it
 * accepts every request. A payment is answered as WeChat answers when the user backs out of its
 * pay sheet: it starts the app's "<package>.wxapi.WXPayEntryActivity" with a cancelled PayResp,
 * which handleIntent hands to the entry's handler. No payment is ever paid.
 */
public class WXAPIFactory {
    private static final String EXTRA_RESP_TYPE = "wx_stand_in_resp_type";
    private static final String EXTRA_ERR_CODE = "wx_stand_in_err_code";
    private static final String EXTRA_PREPAY_ID = "wx_stand_in_prepay_id";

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
                if (req instanceof PayReq) {
                    String pkg = context.getPackageName();
                    context.startActivity(new Intent()
                            .setComponent(new ComponentName(pkg, pkg + ".wxapi.WXPayEntryActivity"))
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .putExtra(EXTRA_RESP_TYPE, 5)
                            .putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL)
                            .putExtra(EXTRA_PREPAY_ID, ((PayReq) req).prepayId));
                }
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || intent.getIntExtra(EXTRA_RESP_TYPE, 0) != 5) return false;
                PayResp resp = new PayResp();
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
                resp.prepayId = intent.getStringExtra(EXTRA_PREPAY_ID);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
