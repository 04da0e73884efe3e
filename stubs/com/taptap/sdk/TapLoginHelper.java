package com.taptap.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.UUID;

/**
 * Stand-in for the maker's SDK 3 login entry. Answers as a device where the vendor's app is
 * installed and the player agrees: the login ends, on the main thread, with a new token for the
 * scopes asked for. A registered phone-login hook (TapPhoneLoginManager) gets the scopes first and
 * continues the login itself.
 */
public class TapLoginHelper {
    public interface TapLoginResultCallback {
        void onLoginSuccess(AccessToken token);

        void onLoginCancel();

        void onLoginError(AccountGlobalError error);
    }

    private static volatile TapLoginResultCallback callback;

    public static void registerLoginCallback(TapLoginResultCallback loginCallback) {
        callback = loginCallback;
    }

    public static void unregisterLoginCallback() {
        callback = null;
    }

    public static void startTapLogin(Activity activity, String... permissions) {
        new Handler(Looper.getMainLooper()).post(() -> {
            TapPhoneLoginManager.ClientLoginCallback hook = TapPhoneLoginManager.getInstance().clientLoginCallback;
            if (hook != null) {
                hook.onClientLogin(permissions);
            } else {
                finishLogin(permissions);
            }
        });
    }

    static void finishLogin(String... permissions) {
        AccessToken token = new AccessToken(UUID.randomUUID().toString(), UUID.randomUUID().toString(),
                UUID.randomUUID().toString(), new LinkedHashSet<>(Arrays.asList(permissions)));
        AccessToken.setCurrentAccessToken(token);
        TapLoginResultCallback cb = callback;
        if (cb != null) {
            cb.onLoginSuccess(token);
        }
    }
}
