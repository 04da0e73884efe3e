package com.taptap.sdk;

import java.util.Set;

/**
 * Stand-in for the maker's SDK 3 login token. Only the members the tree calls; the current token is
 * the one the last login made (see TapLoginHelper).
 */
public class AccessToken {
    private static volatile AccessToken current;

    public final String access_token;
    public final String kid;
    public final String mac_key;
    public final Set<String> scopeSet;

    public AccessToken(String accessToken, String kid, String macKey, Set<String> scopeSet) {
        this.access_token = accessToken;
        this.kid = kid;
        this.mac_key = macKey;
        this.scopeSet = scopeSet;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }
}
