/*
 * Receives the result of the bind dialog opened by BindTapAccountHandler: code 0 fetches the
 * current token through TapTokenResultHandler, which answers the page; -2 replies err "cancel",
 * and any other code replies err "failed" with the SDK's message.
 */
package com.tapsdk.moment.view;

import com.tapsdk.moment.XDSDKHelper;

class BindTapDialogCallback extends XDSDKHelper.InvokeHandler{
    final BindTapAccountHandler handler;
    final JavaScriptBridgeWebView.WebViewJavascriptBridgeResponseCallback callback;

    BindTapDialogCallback(BindTapAccountHandler handler, JavaScriptBridgeWebView.WebViewJavascriptBridgeResponseCallback callback) {
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    public void onResult(int code, String message) {
        if(code == 0){
            XDSDKHelper.getCurrentTapToken(false, new TapTokenResultHandler(BindTapDialogCallback.this));
        }else{
            callback.onResult(code == -2 ? handler.dialog.errResponse2Json("cancel", "取消绑定") : handler.dialog.errResponse2Json("failed", message));
        }
    }
}
