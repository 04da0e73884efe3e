package com.tapsdk.bootstrap.account;

import com.taptap.sdk.AccessToken;

/**
 * Stand-in for the maker's SDK 3 game account (a cloud-backend user signed in with the vendor
 * login). Only the members the tree calls.
 */
public class TDSUser {
    public final AccessToken token;

    public TDSUser(AccessToken token) {
        this.token = token;
    }

    /** Ends the session: the login's current token is dropped. */
    public static void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
