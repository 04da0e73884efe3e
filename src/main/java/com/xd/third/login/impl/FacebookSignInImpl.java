/*
 * Runs Facebook login for the account module and reports the outcome through the inherited
 * mCallback as cancel, failure with the exception message, or success with a SignInToken. The
 * constructor registers a callback on the shared LoginManager. login starts the flow from
 * mFragment, the host must forward activity results to onActivityResult, and release unregisters
 * the callback.
 */
package com.xd.third.login.impl;

import android.app.Fragment;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.xd.intl.account.base.AbstractSignInTask;
import com.xd.intl.account.callback.AuthorizationSaveThirdTokenStub;
import com.xd.sdk.account.entity.SignInToken;
import com.xd.intl.common.XDConfig;
import com.xd.intl.common.entities.FacebookConfig;
import com.xd.intl.common.entities.LoginEntryType;
import com.xd.intl.common.utils.XDConfigManager;
import com.xd.sdk.core.log.XDLogger;

import java.util.ArrayList;
import java.util.List;

public class FacebookSignInImpl extends AbstractSignInTask {
    /**
     * Receives the login result forwarded by onActivityResult; it becomes null after release.
     */
    private CallbackManager mCallbackManager;

    public FacebookSignInImpl(Fragment mFragment, AuthorizationSaveThirdTokenStub mStub) {
        super(mFragment, mStub);
        mCallbackManager = CallbackManager.Factory.create();
        // LoginManager is a process-wide singleton, so this registration outlives the object until
        // release unregisters it.
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onCancel() {
                        XDLogger.i("[AuthorizationLogger] Facebook SignIn onCancel");
                        mCallback.signInCancel(LoginEntryType.FACEBOOK);
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        XDLogger.i("[AuthorizationLogger] Facebook SignIn onFailed" + exception.getMessage());
                        mCallback.signInFailed(LoginEntryType.FACEBOOK,exception.getMessage());
                    }

                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        XDLogger.i("[AuthorizationLogger] Facebook SignIn Success");
                        // The token holds the Facebook type, the access token string and the
                        // Facebook user ID.
                        mCallback.signInSuccess(LoginEntryType.FACEBOOK, new SignInToken(LoginEntryType.FACEBOOK.getType(),loginResult.getAccessToken().getToken(), loginResult.getAccessToken().getUserId()));
                    }
                });
    }

    @Override
    public void login() {
        super.login();
        XDLogger.i("[AuthorizationLogger] Facebook SignIn");
        // Logs out first so an earlier Facebook session is not reused for this login.
        LoginManager.getInstance().logOut();
        XDConfig xdConfig = XDConfigManager.getInstance().getXdConfig();
        List<String> list = null;
        if(xdConfig != null && xdConfig.facebookConfig != null){
            FacebookConfig facebookConfig = xdConfig.facebookConfig;
            list = facebookConfig.permissionList;
        }
        // A missing or empty permission list from the config falls back to just "public_profile".
        if(list == null || list.size() == 0){
            list = new ArrayList<>(1);
            list.add("public_profile");
        }
        LoginManager.getInstance().logIn(mFragment, list);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        XDLogger.i("[AuthorizationLogger] Facebook SignIn result");
        // After release the manager is null, so a result that arrives late is logged and dropped.
        if (mCallbackManager != null) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void release() {
        super.release();
        if (mCallbackManager != null) {
            LoginManager.getInstance().unregisterCallback(mCallbackManager);
            mCallbackManager = null;
        }
    }
}
