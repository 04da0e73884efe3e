/*
 * Runs Google sign-in through the Play Services client and reports cancel, failure or success
 * through the inherited mCallback. login lazily builds a client that requests email and an ID
 * token for the configured client ID, signs out any cached account, and starts the sign-in intent
 * from mFragment. onActivityResult turns the returned task into a callback. release drops the
 * client so the next login rebuilds it.
 */
package com.xd.third.login.impl;

import android.app.Fragment;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.xd.intl.account.base.AbstractSignInTask;
import com.xd.intl.account.callback.AuthorizationSaveThirdTokenStub;
import com.xd.sdk.account.entity.SignInToken;
import com.xd.intl.common.XDConfig;
import com.xd.intl.common.entities.GoogleConfig;
import com.xd.intl.common.entities.LoginEntryType;
import com.xd.intl.common.utils.XDConfigManager;
import com.xd.sdk.core.log.XDLogger;

public class GoogleSignImpl extends AbstractSignInTask {
    /**
     * Exception messages starting with this code are reported as a cancel rather than a failure.
     */
    private static final String SIGN_IN_CANCEL = "12501";
    /**
     * Request code that ties the sign-in intent to its result in onActivityResult.
     */
    private static final int SIGN_IN_GOOGLE_CODE = 9001;
    /**
     * Built on the first login and reused until release.
     */
    private GoogleSignInClient mGoogleSignInClient;

    public GoogleSignImpl(Fragment mFragment, AuthorizationSaveThirdTokenStub mStub) {
        super(mFragment, mStub);
    }

    @Override
    public void login() {
        super.login();
        XDLogger.i("[AuthorizationLogger] Google SignIn");
        // Returns without calling any callback, so the caller gets no result when there is no
        // fragment or activity.
        if (mFragment == null || mFragment.getActivity() == null) {
            return;
        }

        if (mGoogleSignInClient == null) {
            XDConfig xdConfig = XDConfigManager.getInstance().getXdConfig();
            String googleClientId = "";
            if(xdConfig != null && xdConfig.googleConfig != null){
                GoogleConfig googleConfig = xdConfig.googleConfig;
                googleClientId = googleConfig.googleClientId;
            }

            // A missing Google config or an empty client ID fails the sign-in with "no google
            // client id".
            if(TextUtils.isEmpty(googleClientId)){
                XDLogger.i("[AuthorizationLogger] Google SignIn unexpected error");
                mCallback.signInFailed(LoginEntryType.GOOGLE,"no google client id");
                return;
            }

            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestIdToken(googleClientId)
                    .build();
            mGoogleSignInClient = GoogleSignIn.getClient(mFragment.getActivity(), gso);
        }
        // Signing out before fetching the intent stops the previously chosen account from being
        // picked again silently.
        mGoogleSignInClient.signOut();
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        mFragment.startActivityForResult(signInIntent, SIGN_IN_GOOGLE_CODE);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        XDLogger.i("[AuthorizationLogger] Google SignIn Result:" + resultCode + "  " + requestCode);
        // Results carrying any other request code are ignored.
        switch (requestCode) {
            case SIGN_IN_GOOGLE_CODE:
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                // Checks run in order: cancelled task, then exception, then success. Only success
                // produces a token.
                if (task.isCanceled()) {
                    XDLogger.i("[AuthorizationLogger] Google SignIn Cancel");
                    mCallback.signInCancel(LoginEntryType.GOOGLE);
                    return;
                } else if (task.getException() != null) {
                    XDLogger.i("[AuthorizationLogger] Google SignIn Failed:" + task.getException().getMessage());
                    // A failure whose message begins with SIGN_IN_CANCEL is reported as a cancel.
                    if(task.getException().getMessage().startsWith(SIGN_IN_CANCEL)){
                        mCallback.signInCancel(LoginEntryType.GOOGLE);
                        return;
                    }
                    mCallback.signInFailed(LoginEntryType.GOOGLE,task.getException().getMessage());
                    return;
                }
                if (task.isSuccessful()) {
                    XDLogger.i("[AuthorizationLogger] Google SignIn Success:" + new Gson().toJson(task.getResult()));
                    // The token carries the Google ID token and an empty string as the user ID.
                    mCallback.signInSuccess(LoginEntryType.GOOGLE, new SignInToken(LoginEntryType.GOOGLE.getType(),task.getResult().getIdToken(), ""));
                }

                break;
        }
    }

    @Override
    public void release() {
        super.release();
        XDLogger.i("[AuthorizationLogger] Google SignIn Release");
        // Clearing the client makes the next login rebuild it from the current config.
        mGoogleSignInClient = null;
    }

}
