package com.taptap.sdk.ui;

import android.app.Activity;

import com.taptap.sdk.LoginRequest;
import com.taptap.sdk.LoginResponse;

/**
 * Stand-in for the maker's SDK 3 native login screen. It answers as the player agreeing: the host
 * gets a new code for the request and closes.
 */
class NativeLoginLauncher extends FragmentLauncher {
    private final LoginHost host;

    NativeLoginLauncher(LoginHost host) {
        this.host = host;
    }

    @Override
    void launch(LoginRequest request) {
        host.setResult(Activity.RESULT_OK, LoginResponse.grant(request).toIntent(null));
        host.finish();
    }
}
