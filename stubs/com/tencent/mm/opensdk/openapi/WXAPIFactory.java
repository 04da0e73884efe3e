package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

/**
 * Stand-in for the WeChat open SDK's entry, on a device where a current WeChat is installed: it
 * accepts every request. WeChat replies to the app's own WXEntryActivity; no intent this app
 * receives comes from WeChat, so a payment it was sent is never answered, and never paid.
 */
public class WXAPIFactory {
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
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                return false;
            }
        };
    }
}
