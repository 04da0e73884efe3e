/*
 * Final step of the bind flow: code 0 passes the fetched token message straight to the page, and
 * any other code replies err "failed" with the message.
 */
package com.tapsdk.moment.view;

import com.tapsdk.moment.XDSDKHelper;

class TapTokenResultHandler extends XDSDKHelper.InvokeHandler{
    final BindTapDialogCallback outer;

    TapTokenResultHandler(BindTapDialogCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onResult(int code, String message) {
        if(code == 0){
            outer.callback.onResult(message);
        }else{
            outer.callback.onResult(outer.handler.dialog.errResponse2Json("failed", message));
        }
    }
}
