package com.taptap.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ServiceConnection;

import com.taptap.sdk.LoginRequest;
import com.taptap.sdk.LoginResponse;
import com.tds.common.utils.TapGameUtil;

/**
 * Stand-in for the maker's SDK 3 login through the vendor's app. It answers as the app does when
 * the player agrees: the host gets a new code for the request and closes. No service is bound for
 * that, so there is no connection to hand out.
 */
class AppLoginClient {
    interface AppLoginListener {
        void onAuthorizationBack();
    }

    private final LoginHost host;
    private AppLoginListener listener;

    AppLoginClient(LoginHost host) {
        this.host = host;
    }

    void setListener(AppLoginListener listener) {
        this.listener = listener;
    }

    boolean isInstalled() {
        return host instanceof Context && TapGameUtil.isTapTapInstalled((Context) host);
    }

    void login(LoginRequest request) {
        host.setResult(Activity.RESULT_OK, LoginResponse.grant(request).toIntent(null));
        host.finish();
    }

    ServiceConnection getConnection() {
        return null;
    }
}
