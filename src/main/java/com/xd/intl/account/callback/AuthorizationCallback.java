package com.xd.intl.account.callback;

import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.entities.LoginEntryType;
import com.xd.sdk.account.bean.BindStatusBean;
import com.xd.sdk.account.entity.SignInToken;
import com.xd.sdk.common.bean.XDGUser;

/**
 * How a sign-in task reports: start, then cancel, failure or the provider's token. The phone
 * dialog reports its bind and sign-in results through the last two.
 */
public interface AuthorizationCallback {

    void signInStart();

    void signInCancel(LoginEntryType type);

    void signInFailed(LoginEntryType type, String errorInfo);

    void signInSuccess(LoginEntryType type, SignInToken signInToken);

    void onPhoneBindStatusResult(BindStatusBean status, XDGError error);

    void onPhoneSignInResult(SignInToken signInToken, XDGUser user, XDGError error);
}
