/*
 * Handles the page's bindTapAccount call. When the dialog's message handler exists and XDSDKHelper
 * reports the SDK, it opens the bind dialog with a BindTapDialogCallback that carries the page
 * callback onward. Otherwise, or if opening throws, it replies with an err JSON.
 */
package com.tapsdk.moment.view;

import com.tapsdk.moment.XDSDKHelper;

import org.json.JSONObject;

class BindTapAccountHandler implements JavaScriptBridgeWebView.WebViewJavascriptBridgeHandler{
    final MomentDialog dialog;

    BindTapAccountHandler(MomentDialog dialog){
        this.dialog = dialog;
    }

    @Override
    public void handler(Object data, JavaScriptBridgeWebView.WebViewJavascriptBridgeResponseCallback callback) {
        // With no handler yet, the call gets no reply at all.
        if (dialog.handler != null) {
            String message;
            if(XDSDKHelper.hasXDSdk()){
                try{
                    XDSDKHelper.openBindTapDialog(new BindTapDialogCallback(BindTapAccountHandler.this, callback));
                }catch (Exception e){
                    message = dialog.errResponse2Json("failed", e.getLocalizedMessage());
                    callback.onResult(message);
                }
            }else{
                callback.onResult(dialog.errResponse2Json("no xdsdk"));
            }
        }
    }
}
