/*
 * Checks whether a Twitter session stored by the SDK can still be used. isTwitterTokenActive
 * inspects the active session's token synchronously and locally. requestForCheckTwitterToken
 * instead asks the Twitter API to verify the credentials in the background and clears the active
 * session on a 401 reply. Once that reply has arrived, a local check returns false for a session
 * the server rejected; the two methods share state only through TwitterCore's session manager.
 */
package com.xd.third.login.utils;

import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.services.AccountService;
import com.xd.intl.common.entities.TwitterConfig;
import com.xd.intl.common.utils.XDConfigManager;
import com.xd.sdk.core.log.XDLogger;

import com.twitter.sdk.android.core.Session;
import com.twitter.sdk.android.core.SessionManager;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.User;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TwitterApiHelper {
    /**
     * Returns false when there is no session manager, no active session or no token; otherwise it
     * returns the inverse of the token's expiry flag.
     */
    public static boolean isTwitterTokenActive() {
        try {
            TwitterCore authManager = TwitterCore.getInstance();
            Session twitterCurrentSession = null;
            SessionManager<TwitterSession> sessionNone = authManager.getSessionManager();
            if (sessionNone != null) {
                twitterCurrentSession = sessionNone.getActiveSession();
            }


            if (twitterCurrentSession != null) {
                TwitterAuthToken token = (TwitterAuthToken) twitterCurrentSession.getAuthToken();
                if (token == null) {
                    return false;
                }
                return !token.isExpired();
            }
        } catch (Throwable e) {
            XDLogger.e("check Twitter token active error:" + e.getMessage());
            return true;
        }
        // Reached only when no active session was found.
        return false;
    }

    public static void requestForCheckTwitterToken() {

        try {
            // Without a Twitter config section, no request is made and nothing is logged.
            TwitterConfig cfg = XDConfigManager.getInstance().getXdConfig().twitterConfig;
            if (cfg == null) {
                return;
            }

            AccountService accountService = TwitterCore.getInstance().getApiClient().getAccountService();
            // enqueue runs the call asynchronously, so this method returns before any session is
            // cleared; the outcome is handled only in the callback.
            accountService.verifyCredentials(Boolean.TRUE, Boolean.FALSE, Boolean.FALSE).enqueue(new Callback<User>() {
                @Override
                public void onResponse(Call<User> bVerif, Response<User> verRet) {
                    // An unauthorized answer means the stored session is no longer valid
                    if (!verRet.isSuccessful() && verRet.code() == 401) {
                        SessionManager<TwitterSession> session = TwitterCore.getInstance().getSessionManager();
                        if (session != null) {
                            session.clearActiveSession();
                        }
                    }
                }

                @Override
                public void onFailure(Call<User> bVerif,
                                      Throwable t) {
                    // A network failure also leaves the session untouched.
                    XDLogger.w("requestForCheckTwitterToken catch an onFailure: " + t.getMessage());
                }
            });
        } catch (Throwable throwable) {
            XDLogger.w("requestForCheckTwitterToken catch an error: " + throwable.getMessage());
        }

    }
}
