package com.taptap.sdk;

import android.app.Activity;
import android.content.Intent;

import com.tds.common.isc.IscMethod;
import com.tds.common.isc.IscService;
import com.tds.common.reactor.Observable;
import com.tds.common.reactor.exceptions.FlowException;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CancellationException;

/**
 * Stand-in for the maker's SDK 3 login service that other modules call by name through the
 * service registry ("TapLogin"). A login runs through the login stand-in (TapLoginHelper); the
 * token travels as JSON.
 */
@IscService("TapLogin")
public class IscTapLoginService {
    /** Emits one Intent whose "token" extra is the new token; a cancel fails with CancellationException. */
    @IscMethod("login")
    public static Observable<Intent> login(Activity activity, String from, String[] permissions) {
        return new Observable<>(io.reactivex.Observable.create(emitter -> {
            TapLoginHelper.registerLoginCallback(new TapLoginHelper.TapLoginResultCallback() {
                @Override
                public void onLoginSuccess(AccessToken token) {
                    TapLoginHelper.unregisterLoginCallback();
                    emitter.onNext(new Intent().putExtra("token", getCurrentToken()));
                    emitter.onComplete();
                }

                @Override
                public void onLoginCancel() {
                    TapLoginHelper.unregisterLoginCallback();
                    emitter.onError(new CancellationException("login canceled"));
                }

                @Override
                public void onLoginError(AccountGlobalError error) {
                    TapLoginHelper.unregisterLoginCallback();
                    emitter.onError(new FlowException(error.getMessage(), error));
                }
            });
            TapLoginHelper.startTapLogin(activity, permissions);
        }));
    }

    /** The current token as JSON, or "" when nobody is logged in. */
    @IscMethod("getCurrentToken")
    public static String getCurrentToken() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null) {
            return "";
        }
        Map<String, String> json = new HashMap<>();
        json.put("access_token", token.access_token);
        json.put("kid", token.kid);
        json.put("mac_key", token.mac_key);
        json.put("scope", String.join(" ", token.scopeSet));
        return new JSONObject(json).toString();
    }

    /** A page found the token refused: it is dropped, so the next login makes a new one. */
    @IscMethod("handleLoginError")
    public static void handleLoginError(String error) {
        AccessToken.setCurrentAccessToken(null);
    }
}
