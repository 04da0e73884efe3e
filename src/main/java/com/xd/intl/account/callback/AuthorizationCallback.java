package com.xd.intl.account.callback;

import com.xd.intl.common.entities.LoginEntryType;
import com.xd.sdk.account.entity.SignInToken;

/**
 * Hears one sign-in task: it starts, then ends once with a token, a cancel or a failure.
 */
public interface AuthorizationCallback {
    void signInStart();

    void signInSuccess(LoginEntryType type, SignInToken token);

    void signInCancel(LoginEntryType type);

    void signInFailed(LoginEntryType type, String errorInfo);
}
