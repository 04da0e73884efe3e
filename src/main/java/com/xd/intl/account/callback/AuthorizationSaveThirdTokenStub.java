package com.xd.intl.account.callback;

/**
 * The callback the account module hands to third-party sign-in tasks.
 */
public abstract class AuthorizationSaveThirdTokenStub implements AuthorizationCallback {
}
