/*
 * Handles the page's loginByTap call: a call within 500 ms of the previous one is dropped with no
 * reply, otherwise the dialog's model looks up a token and TapTokenListener answers.
 */
package com.tapsdk.moment.view;

class LoginByTapHandler implements JavaScriptBridgeWebView.WebViewJavascriptBridgeHandler {
    final MomentDialog dialog;
    private final long throttleIntervalMs = 500;
    private long lastClickTime;

    LoginByTapHandler(MomentDialog dialog){
        this.dialog = dialog;
    }

    /**
     * Example: calls at 1000 and 1300 ms give delta 300, so the second is throttled; the stored
     * time still advances to 1300.
     */
    private boolean isRapidRepeat() {
        long current = System.currentTimeMillis();
        long delta = current - lastClickTime;
        lastClickTime = current;
        return 0 < delta && delta < throttleIntervalMs;
    }

    @Override
    public void handler(Object data, final JavaScriptBridgeWebView.WebViewJavascriptBridgeResponseCallback callback) {
        if(isRapidRepeat()){
            return;
        }
        dialog.model.getTapTokenByISCAsync(new TapTokenListener(LoginByTapHandler.this, callback));
    }
}
