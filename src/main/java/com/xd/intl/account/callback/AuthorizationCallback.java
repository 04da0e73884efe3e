package com.xd.intl.account.callback;

import com.xd.intl.common.entities.LoginEntryType;
import com.xd.intl.common.base.XDGError;
import com.xd.sdk.account.bean.BindStatusBean;
import com.xd.sdk.account.entity.SignInToken;
import com.xd.sdk.common.bean.XDGUser;

/**
 * Hears one sign-in task: it starts, then ends once with a token, a cancel or a failure.
 */
public interface AuthorizationCallback {
    void signInStart();

    void signInSuccess(LoginEntryType type, SignInToken token);

    void signInCancel(LoginEntryType type);

    void signInFailed(LoginEntryType type, String errorInfo);

    // The phone screen's results; an implementer that opens that screen takes them.
    default void onPhoneSignInResult(SignInToken token, XDGUser user, XDGError error) {
    }

    default void onPhoneBindStatusResult(BindStatusBean bindStatus, XDGError error) {
    }
}
