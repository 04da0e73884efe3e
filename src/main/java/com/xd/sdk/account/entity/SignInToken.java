package com.xd.sdk.account.entity;

/**
 * What a sign-in with one login type hands to the login request: the type's code, the token and
 * secret it gave, and for some types an authorization code, a scope or a grant type.
 */
public class SignInToken {
    private final int loginType;
    private final String token;
    private final String secret;
    private final String authorizationCode;
    private final String scope;
    private final String grantType;

    public SignInToken(int loginType, String token, String secret) {
        this(loginType, token, secret, "", "", "");
    }

    public SignInToken(int loginType, String token, String secret, String authorizationCode) {
        this(loginType, token, secret, authorizationCode, "", "");
    }

    public SignInToken(int loginType, String token, String secret, String authorizationCode, String scope, String grantType) {
        this.loginType = loginType;
        this.token = token;
        this.secret = secret;
        this.authorizationCode = authorizationCode;
        this.scope = scope;
        this.grantType = grantType;
    }

    // The older phone screen also hands over two more strings (left empty) and "text"; the login
    // request does not read them.
    public SignInToken(int loginType, String token, String secret, String authorizationCode, String scope, String grantType, String extra, String contentType) {
        this(loginType, token, secret, authorizationCode, scope, grantType);
    }

    public int getLoginType() {
        return loginType;
    }

    public String getToken() {
        return token;
    }

    public String getSecret() {
        return secret;
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }

    public String getScope() {
        return scope;
    }

    public String getGrantType() {
        return grantType;
    }
}
