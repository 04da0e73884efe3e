package com.taptap.sdk;

/**
 * Stand-in for the maker's SDK 3 hooks for a game's own phone verification and client login
 * (com.taptap.sdk.TapClientLogin). Only the members the tree calls. Nothing registers either hook
 * here, so the login UI never takes those paths.
 */
public class TapClientLogin {
    public interface PhoneVerifier {
        void start();
    }

    public interface ClientLogin {
        void clientLoginFail(String[] permissions);
    }

    public interface PhoneVerifyListener {
        void onCancel();

        void onSuccess(String verifyToken, String loginType);
    }

    public interface ClientLoginListener {
        void onCancel();

        void onSuccess(String verifyToken, String loginType, String... grantedScopes);
    }

    private static final TapClientLogin instance = new TapClientLogin();
    private PhoneVerifyListener phoneVerifyListener;
    private ClientLoginListener clientLoginListener;

    public static TapClientLogin getInstance() {
        return instance;
    }

    public PhoneVerifier getPhoneVerifier() {
        return null;
    }

    public ClientLogin getClientLogin() {
        return null;
    }

    public void setPhoneVerifyListener(PhoneVerifyListener listener) {
        phoneVerifyListener = listener;
    }

    public void setClientLoginListener(ClientLoginListener listener) {
        clientLoginListener = listener;
    }

    /** Drops the listeners of the login that ended. */
    public void reset() {
        phoneVerifyListener = null;
        clientLoginListener = null;
    }
}
