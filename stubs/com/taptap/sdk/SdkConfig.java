package com.taptap.sdk;

/**
 * Stand-in for the maker's SDK 3 login settings (com.taptap.sdk.SdkConfig): the game's client id,
 * the screen orientation and the PKCE verifier of the login under way.
 */
public class SdkConfig {
    public static String clientId;
    public static boolean screenPortrait;
    public static String codeVerifier;

    public static String getClientId() {
        return clientId;
    }
}
