/*
 * Runs a Twitter sign-in as a short-lived screen and reports the result on the "twitter" local
 * broadcast channel. onCreate builds and installs a Twitter SDK configuration from the consumer
 * key and secret in the shared XD config. It then starts authorization with a TwitterAuthClient
 * kept in a field. onActivityResult hands the returned result to that client, which then calls the
 * success or failure callback; each callback broadcasts and finishes the activity.
 */
package com.xd.third.login.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.xd.intl.common.entities.TwitterConfig;
import com.xd.intl.common.utils.XDConfigManager;
import com.xd.sdk.core.log.XDLogger;
import com.xd.sdk.core.utils.SimpleLocalBroadcastManager;

import java.util.Collections;
import java.util.HashMap;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Session;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

public class TwitterAuthActivity extends Activity {

    /**
     * Keys of the success map, holding the OAuth token and the token secret of the signed-in
     * session.
     */
    public static final String TWITTER_TOKEN = "xdg_twitter_token";
    public static final String TWITTER_SECRET = "xdg_twitter_secret";

    /**
     * There is no cancel code, so every outcome other than success is reported as
     * TWITTER_AUTH_FAIL.
     */
    public static final int TWITTER_AUTH_SUCCESS = 0;
    public static final int TWITTER_AUTH_FAIL = 1;

    /**
     * Set in onCreate and left null when the config is missing, which is why onActivityResult
     * checks it before forwarding.
     */
    private TwitterAuthClient twitterAuthClient;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (twitterAuthClient != null) {
            // The client needs this result to complete the flow and invoke the authorize callback;
            // without the forwarding, neither callback would run and the activity would stay open.
            twitterAuthClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TwitterConfig twitterConfig = XDConfigManager.getInstance().getXdConfig().twitterConfig;
        if (twitterConfig == null) {
            // "errMsg" is the same key the failure callback uses, so listeners read one key for
            // both kinds of failure.
            SimpleLocalBroadcastManager.getBroadCastManager("twitter").
                    sendBroadcast(TWITTER_AUTH_FAIL, Collections.<String, Object>singletonMap("errMsg",
                            "twitter cnofig is empty, please check XDConfig.json file"));
            finish();
            return;
        }
        com.twitter.sdk.android.core.TwitterConfig twitterConfigProvide =
                new com.twitter.sdk.android.core.TwitterConfig
                        .Builder(this)
                        .logger(new DefaultLogger(Log.DEBUG))
                        .twitterAuthConfig(new TwitterAuthConfig(twitterConfig.consumerKey, twitterConfig.consumerSecret))
                        .debug(true)
                        .build();
        // Initialized on every launch and before the TwitterAuthClient is created, because the
        // client relies on the installed configuration.
        Twitter.initialize(twitterConfigProvide);

        twitterAuthClient = new TwitterAuthClient();
        // Cancels any authorization still pending from an earlier attempt, so that authorize
        // starts fresh.
        twitterAuthClient.cancelAuthorize();

        XDLogger.i("[AuthorizationLogger] Twitter SignIn");
        twitterAuthClient.authorize(this, new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                // The session's token is cast to TwitterAuthToken to reach its token and secret
                // fields.
                Session authResult = result.data;
                XDLogger.i("[AuthorizationLogger] Twitter SignIn Success");
                HashMap<String, Object> paramMap = new HashMap<>();
                paramMap.put(TWITTER_TOKEN, ((TwitterAuthToken) authResult.getAuthToken()).token);
                paramMap.put(TWITTER_SECRET, ((TwitterAuthToken) authResult.getAuthToken()).secret);
                SimpleLocalBroadcastManager.getBroadCastManager("twitter").
                        sendBroadcast(TWITTER_AUTH_SUCCESS, paramMap);

                // The activity finishes inside the callbacks rather than in onActivityResult,
                // because the outcome is known only once a callback fires.
                finish();
            }

            @Override
            public void failure(TwitterException e) {
                Log.e("Twitter", "Failed to authenticate user " + e.getMessage());
                HashMap<String, Object> paramMap = new HashMap<>();
                paramMap.put("errMsg", e.getMessage());
                SimpleLocalBroadcastManager.getBroadCastManager("twitter").
                        sendBroadcast(TWITTER_AUTH_FAIL, paramMap);

                finish();
            }
        });
    }
}
