package com.tencent.mm.opensdk.openapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseReq;

/**
 * Stand-in for the WeChat open SDK's entry, on a device where a current WeChat is installed: it
 * accepts every request. WeChat replies to the app's own WXEntryActivity.
 */
public class WXAPIFactory {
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
        };
    }
}
