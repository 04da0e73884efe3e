/*
 * Answers a loginByTap request once the model has checked for an existing token. A failure replies
 * with an err JSON. An empty token starts a login through the ISC login service: the work is
 * subscribed on a new thread and observed on the main thread, where LoginResultSubscriber or
 * LoginErrorSubscriber replies. A non-empty token is reported back as an error rather than sent.
 */
package com.tapsdk.moment.view;

import android.content.Intent;
import android.text.TextUtils;

import com.tapsdk.moment.TapTapMomentModel;
import com.tds.common.isc.IscServiceManager;
import com.tds.common.reactor.Observable;
import com.tds.common.reactor.exceptions.FlowException;
import com.tds.common.reactor.rxandroid.schedulers.AndroidSchedulers;
import com.tds.common.reactor.schedulers.Schedulers;

class TapTokenListener implements TapTapMomentModel.GetTapTokenListener{
    final JavaScriptBridgeWebView.WebViewJavascriptBridgeResponseCallback callback;
    final LoginByTapHandler handler;

    TapTokenListener(LoginByTapHandler handler, JavaScriptBridgeWebView.WebViewJavascriptBridgeResponseCallback callback){
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    public void onFail(FlowException e) {
        callback.onResult(handler.dialog.errResponse2Json(e.getMessage()));
    }

    @Override
    public void onSuccess(String token) {
        // Only an empty token triggers the interactive login, requesting the public_profile scope.
        if (TextUtils.isEmpty(token)) {
            try {
                ((Observable<Intent>) IscServiceManager.service("TapLogin").method("login")
                        .call(handler.dialog.getActivity(), "innerapp", new String[]{"public_profile"}))
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new LoginResultSubscriber(TapTokenListener.this),
                                new LoginErrorSubscriber(TapTokenListener.this));
            } catch (Exception e) {
                // A lookup or call that throws synchronously still answers the page with the
                // exception's message.
                e.printStackTrace();
                callback.onResult(handler.dialog.errResponse2Json(e.getMessage()));
            }
        } else {
            callback.onResult(handler.dialog.errResponse2Json("accessToken not empty"));
        }
    }
}
