/*
 * Starts a Twitter sign-in by opening TwitterAuthActivity and turning the result that activity
 * sends on the "twitter" local broadcast channel into a success or failure callback. login()
 * registers the receiver before starting the activity so that the result is not missed, and the
 * receiver unregisters itself once it has handled one result.
 */
package com.xd.third.login.impl;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

import com.xd.intl.account.base.AbstractSignInTask;
import com.xd.intl.account.callback.AuthorizationCallback;
import com.xd.sdk.account.entity.SignInToken;
import com.xd.intl.common.entities.LoginEntryType;
import com.xd.sdk.core.utils.SimpleLocalBroadcastManager;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.third.login.ui.TwitterAuthActivity;

import java.util.Map;

/**
 * Twitter 授权实现类
 */

public class TwitterSignInImpl extends AbstractSignInTask {
    public TwitterSignInImpl(Fragment fragment, AuthorizationCallback callback) {
        super(fragment, callback);
    }

    @Override
    public void login() {
        super.login();

        TDSLogger.i("[AuthorizationLogger] Twitter SignIn");
        // Without an attached activity there is nothing to start the auth screen from, so no
        // callback is invoked.
        if (mFragment == null || mFragment.getActivity() == null) {
            return;
        }

        final SimpleLocalBroadcastManager simpleLocalBroadcastManager = SimpleLocalBroadcastManager.getBroadCastManager("twitter");
        // Dropping a receiver left by an earlier attempt keeps a single listener on the channel.
        simpleLocalBroadcastManager.unRegisterReceiver();
        simpleLocalBroadcastManager.registerReceiver(new SimpleLocalBroadcastManager.BroadcastReceiver() {
            @Override
            public void onReceive(int resultCode, Map<String, Object> params) {
                if (resultCode == 0) {
                    // Code 0 builds the token from the "xdg_twitter_token" and
                    // "xdg_twitter_secret" entries, converted with toString.
                    mCallback.signInSuccess(LoginEntryType.TWITTER, new SignInToken(LoginEntryType.TWITTER.getType(), params.get("xdg_twitter_token").toString(), params.get("xdg_twitter_secret").toString()));
                } else {
                    // Every non-zero code, cancel included, is reported as a failure; the message
                    // stays empty unless params has an "errMsg" entry.
                    String errMsg = "";
                    if(params != null && params.containsKey("errMsg")) {
                        errMsg = (String) params.get("errMsg");
                    }
                    mCallback.signInFailed(LoginEntryType.TWITTER, errMsg);
                }
                // Unregistration happens after the callback here, whereas the Steam receiver
                // unregisters before handling the result.
                simpleLocalBroadcastManager.unRegisterReceiver();
            }
        });
        Activity activity = mFragment.getActivity();
        Intent intent = new Intent(activity, TwitterAuthActivity.class);
        // Started from the host activity rather than the fragment, and the result comes only
        // through the broadcast, so onActivityResult does nothing.
        activity.startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // do nothing!
    }
}
