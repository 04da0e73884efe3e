/*
 * Starts LINE login by registering a one-shot receiver on the "line" broadcast channel and then
 * launching LineAuthActivity. The receiver turns the broadcast result into one
 * AuthorizationCallback call and unregisters itself. Its result codes differ from the Apple flow:
 * 1 is success, -1 is cancel, and anything else is a failure.
 */
package com.xd.third.login.impl;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.util.Log;

import com.xd.intl.account.base.AbstractSignInTask;
import com.xd.intl.account.callback.AuthorizationCallback;
import com.xd.sdk.account.entity.SignInToken;
import com.xd.intl.account.log.AuthorizationLogger;
import com.xd.intl.common.entities.LoginEntryType;
import com.xd.sdk.core.utils.SimpleLocalBroadcastManager;
import com.xd.third.login.ui.LineAuthActivity;

import java.util.Map;

public class LineSignInImpl extends AbstractSignInTask {
    private static final String TAG = "LineSignInImpl";

    public LineSignInImpl(Fragment fragment, AuthorizationCallback callback) {
        super(fragment, callback);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Does nothing and reports nothing unless the fragment is attached to an activity.
     */
    public void login() {
        Activity activity;
        super.login();
        AuthorizationLogger.i("[AuthorizationLogger] Line SignIn");
        if (this.mFragment != null && this.mFragment.getActivity() != null) {
            final SimpleLocalBroadcastManager simpleLocalBroadcastManager = SimpleLocalBroadcastManager.getBroadCastManager("line");
            // Clears any receiver left by an earlier unfinished attempt so only one callback path
            // is active.
            simpleLocalBroadcastManager.unRegisterReceiver();
            simpleLocalBroadcastManager.registerReceiver(new SimpleLocalBroadcastManager.BroadcastReceiver() {
                public void onReceive(int resultCode, Map<String, Object> map) {
                    if (resultCode == 1) {
                        Log.d(LineSignInImpl.TAG, "line sign in success");
                        // Success requires a map with non-null "xdg_line_token" and
                        // "xdg_line_secret" values, because each is converted with toString.
                        LineSignInImpl.this.mCallback.signInSuccess(LoginEntryType.LINE, new SignInToken(LoginEntryType.LINE.getType(), map.get("xdg_line_token").toString(), map.get("xdg_line_secret").toString()));
                    } else if (resultCode == -1) {
                        Log.d(LineSignInImpl.TAG, "line sign in cancel");
                        LineSignInImpl.this.mCallback.signInCancel(LoginEntryType.LINE);
                    } else {
                        Log.d(LineSignInImpl.TAG, "line sign in error");
                        // Failures carry an empty reason string.
                        LineSignInImpl.this.mCallback.signInFailed(LoginEntryType.LINE, "");
                    }
                    // Unregisters after every outcome so a later broadcast cannot report to this
                    // task again.
                    simpleLocalBroadcastManager.unRegisterReceiver();
                }
            });
            activity = this.mFragment.getActivity();
            // Launched only after the receiver is registered, so the result broadcast has a
            // listener.
            activity.startActivity(new Intent(activity, LineAuthActivity.class));
        }
    }
}
