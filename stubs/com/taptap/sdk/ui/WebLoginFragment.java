package com.taptap.sdk.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.taptap.sdk.LoginRequest;
import com.taptap.sdk.LoginResponse;

/**
 * Stand-in for the maker's SDK 3 web login screen. It answers as the vendor's page does when the
 * player agrees: once shown, it hands back, on the main thread, a new code for the request in its
 * arguments ("request").
 */
public class WebLoginFragment extends Fragment {
    public interface ResultCallback {
        void onResult(LoginResponse response, String error);
    }

    private Bundle loginArguments;
    private ResultCallback resultCallback;

    public void setLoginArguments(Bundle arguments) {
        loginArguments = arguments;
    }

    public void setResultCallback(ResultCallback callback) {
        resultCallback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final LoginRequest request = loginArguments.getParcelable("request");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                resultCallback.onResult(LoginResponse.grant(request), null);
            }
        });
    }
}
