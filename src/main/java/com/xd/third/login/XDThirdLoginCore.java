/*
 * Sets up the Facebook and Twitter SDKs from the app's XDConfig and then starts token checks for
 * both. A single instance is made lazily by getInstance. init runs the Facebook setup first, then
 * the Facebook token check, then the Twitter setup, then the Twitter token check. Each setup step
 * catches and logs its own errors, so a failure in one provider does not stop the next.
 */
package com.xd.third.login;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.appevents.AppEventsLogger;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.xd.intl.common.XDConfig;
import com.xd.intl.common.entities.FacebookConfig;
import com.xd.intl.common.entities.TwitterConfig;
import com.xd.intl.common.utils.XDConfigManager;
import com.xd.sdk.core.log.XDLogger;
import com.xd.sdk.core.utils.EnvHelper;
import com.xd.third.login.utils.TwitterApiHelper;

class XDThirdLoginCore extends AbsThirdLoginLib {
    /**
     * volatile so that the double-checked locking in getInstance never hands another thread a
     * partly built instance.
     */
    private static volatile XDThirdLoginCore instance;

    /**
     * The null check is repeated inside the lock because two threads can both see null before
     * either one takes the lock.
     */
    public static XDThirdLoginCore getInstance() {
        if (instance == null) {
            synchronized (XDThirdLoginCore.class) {
                if (instance == null) {
                    instance = new XDThirdLoginCore();
                }
            }
        }

        return instance;
    }

    /**
     * Probes the current Facebook access token with an async GET on /me that asks only for the
     * name field; the response is only logged when debug logging is on.
     */
    private void requestFBMeRequestForCheckAccessTokenActive(){
        try {
            // With no Facebook config there is nothing to check. Any Throwable, including one from
            // a null XDConfig, ends in the warning below.
            if(XDConfigManager.getInstance().getXdConfig().facebookConfig == null){
                return;
            }
            if(AccessToken.getCurrentAccessToken() != null){
                Bundle parameters = new Bundle();
                parameters.putString("fields", "name");

                GraphRequest graphRequest = new GraphRequest(
                        AccessToken.getCurrentAccessToken(),
                        "/me",
                        parameters,
                        HttpMethod.GET,
                        new GraphRequest.Callback() {
                            public void onCompleted(@NonNull GraphResponse response) {
                                if (EnvHelper.isLogDebuggable()) {
                                    XDLogger.d("requestFBMeRequestForCheckAccessTokenActive onCompleted: " + response.toString());
                                }
                            }
                        }
                );
                graphRequest.executeAsync();
            }
        }
        catch (Throwable e){
            XDLogger.w("requestFBMeRequestForCheckAccessTokenActive catch an error: " + e.getMessage());
        }

    }

    /**
     * The Facebook setup is skipped entirely when the SDK is already initialized, so calling init
     * again does not reapply the config.
     */
    @Override
    public void init(Context context) {
        //Facebook
        try{
            if(!FacebookSdk.isInitialized()){
                XDConfig xdConfig = XDConfigManager.getInstance().getXdConfig();
                if(xdConfig != null && xdConfig.facebookConfig != null){
                    FacebookConfig facebookConfig = xdConfig.facebookConfig;
                    String appId = facebookConfig.appId;
                    // An empty appId leaves Facebook uninitialized. The application ID and client
                    // token are set before sdkInitialize so that initialization picks them up.
                    if(!TextUtils.isEmpty(appId)){
                        FacebookSdk.setApplicationId(appId);
                        FacebookSdk.setClientToken(facebookConfig.clientToken);
                        FacebookSdk.sdkInitialize(context.getApplicationContext());
                        FacebookSdk.setAutoLogAppEventsEnabled(true);
                        FacebookSdk.setAdvertiserIDCollectionEnabled(true);
                        FacebookSdk.fullyInitialize();
                        Context mAppContext = context.getApplicationContext();
                        // App activation needs an Application; any other application-context type
                        // skips it.
                        if (mAppContext instanceof Application) {
                            AppEventsLogger.activateApp((Application) mAppContext);
                        }
                    }
                }
            }
        }
        catch (Throwable e){
            XDLogger.e("init FacebookSdk error: " + e.getMessage());
        }

        // Runs even if setup above failed or was skipped; the method's own config check and catch
        // cover those cases.
        requestFBMeRequestForCheckAccessTokenActive();

        //Twitter
        try{
            TwitterConfig twitterConfig = XDConfigManager.getInstance().getXdConfig().twitterConfig;
            // Twitter is initialized only when a Twitter config exists.
            if(twitterConfig != null){
                TwitterAuthConfig authConfig = new TwitterAuthConfig(twitterConfig.consumerKey, twitterConfig.consumerSecret);
                com.twitter.sdk.android.core.TwitterConfig.Builder configBuilder = new com.twitter.sdk.android.core.TwitterConfig.Builder(context).logger(new DefaultLogger(3)).twitterAuthConfig(authConfig).debug(true);
                Twitter.initialize(configBuilder.build());
            }

        }
        catch (Throwable e){
            XDLogger.e("init Twitter error: " + e.getMessage());
        }
        // Called whether or not Twitter was initialized above.
        TwitterApiHelper.requestForCheckTwitterToken();
    }
}
