package com.taptap.sdk;

/**
 * Stand-in for the maker's SDK 3 phone-login hook: a registered hook is handed the login's scopes
 * and continues the web login through {@link #getPhoneLoginCallback2()}, which ends the login.
 */
public class TapPhoneLoginManager {
    public interface ClientLoginCallback {
        void onClientLogin(String[] scopes);
    }

    public interface PhoneLoginCallback {
        void continueWebLogin(String phoneVerifyToken, String loginType, String... scopes);
    }

    private static final TapPhoneLoginManager instance = new TapPhoneLoginManager();
    volatile ClientLoginCallback clientLoginCallback;
    private final PhoneLoginCallback phoneLoginCallback = (token, type, scopes) -> TapLoginHelper.finishLogin(scopes);

    public static TapPhoneLoginManager getInstance() {
        return instance;
    }

    public void registerClientLoginCallback2(ClientLoginCallback callback) {
        clientLoginCallback = callback;
    }

    public void removeClientLoginCallback() {
        clientLoginCallback = null;
    }

    /** The way on for a hook during a login; null when no hook is registered. */
    public PhoneLoginCallback getPhoneLoginCallback2() {
        return clientLoginCallback != null ? phoneLoginCallback : null;
    }
}
