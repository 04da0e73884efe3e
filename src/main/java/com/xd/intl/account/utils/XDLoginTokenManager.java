/*
 * Keeps third-party login credentials in step with the signed-in user. updateThirdPlatformToken
 * allows a Facebook token refresh at most once a day, using a timestamp kept in LocalCacheManager.
 * After a successful refresh, if the user has a bound Facebook account and facebookConfig is set,
 * syncTDSUserData fetches the TDSUser from the server and rewrites its stored facebook
 * access_token when the SDK's current token differs for the same user id. getFBTokenValueMap
 * supplies that SDK token and user id, and isTokenActiveWithType answers token checks for each
 * login type. Failures are logged, never thrown.
 */
package com.xd.intl.account.utils;

import android.text.TextUtils;

import androidx.annotation.P_2;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.tapsdk.bootstrap.account.TDSUser;
import com.tapsdk.lc.LCObject;
import com.tapsdk.lc.LCUser;
import com.tds.common.isc.IscServiceManager;
import com.xd.intl.common.XDConfig;
import com.xd.intl.common.base.XDGError;
import com.xd.sdk.common.bean.XDGUser;
import com.xd.intl.common.callback.Callback;
import com.xd.intl.common.entities.LoginEntryType;
import com.xd.intl.common.global.GlobalUserStore;
import com.xd.sdk.core.utils.EnvHelper;
import com.xd.sdk.common.utils.LocalCacheManager;
import com.xd.intl.common.utils.XDConfigManager;
import com.xd.intl.common.utils.XDLogger;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only static helpers; the shared state lives in GlobalUserStore, LocalCacheManager and the
 * SDKs' current tokens.
 */
public class XDLoginTokenManager {

    /**
     * 更新第三方平台的token
     */
    public static void updateThirdPlatformToken() {
        // Resolving TDSUser first makes the method return quietly when that class can't be loaded
        // at runtime, because any Throwable, including a class-loading error, is caught and
        // logged.
        try {
            Class.forName(TDSUser.class.getName());
        } catch (Throwable e) {
            XDLogger.w(e.getMessage());
            return;
        }
        // Without a current user there is nothing to refresh, and the stored timestamp is left
        // untouched.
        final XDGUser xdgUser = GlobalUserStore.INSTANCE.getCurrentXDUser();
        if (xdgUser == null) {
            return;
        }
        final long lastUpdateTime = LocalCacheManager.getLastUpdateTokenTime();
        final long now = System.currentTimeMillis();
        // 1. 从未更新过时只记录当前时间
        if (lastUpdateTime == 0) {
            // A zero timestamp means nothing has been recorded yet, so the first call only stores
            // now and the first refresh comes at least a day later.
            LocalCacheManager.setUpdateTokenTime(now);
        }
        // 2. 每1天更新一次第三方token
        else if (now - lastUpdateTime > 24 * 60 * 60 * 1000L) {
            // The threshold is 24*60*60*1000 = 86,400,000 ms. For example, last 1,000 and now
            // 86,401,001 give a gap of 86,400,001, so a refresh starts; a gap of exactly
            // 86,400,000 does not.
            updateThirdPlatformTokenWithCallback(new Callback<Boolean>() {
                @Override
                public void onCallback(Boolean data, XDGError error) {
                    // The time captured before the refresh is saved whether the refresh succeeded
                    // or failed, so the next attempt waits another full day.
                    LocalCacheManager.setUpdateTokenTime(now);
                    // Unboxing data is safe here because updateThirdPlatformTokenWithCallback
                    // always passes a non-null Boolean.
                    if (data && error == null) {
                        XDConfig _xdConfig = XDConfigManager.getInstance().getXdConfig();
                        if (_xdConfig == null) {
                            return;
                        }
                        // Bound accounts are read from the user captured before the asynchronous
                        // refresh, not read again from GlobalUserStore.
                        List<String> thirdPlatformList = xdgUser.getBoundAccounts();
                        if (thirdPlatformList == null || thirdPlatformList.isEmpty()) {
                            return;
                        }
                        for (String eachPlatform : thirdPlatformList) {
                            // TapTap entries are skipped, and only a Facebook entry with
                            // facebookConfig set triggers the server sync.
                            if (LoginEntryType.TAP_TAP.getName().equalsIgnoreCase(eachPlatform)) {
                                continue;
                            }
                            if (LoginEntryType.FACEBOOK.getName().equalsIgnoreCase(eachPlatform) && _xdConfig.facebookConfig != null) {
                                syncTDSUserData();
                            }
                        }
                    }
                }
            });
        }

    }

    /**
     * 刷新Facebook的accessToken, 结果通过callback返回
     */
    public static void updateThirdPlatformTokenWithCallback(final Callback<Boolean> callback) {
        // The callback runs only when a Facebook token is active (on refresh success or failure)
        // or when something throws. With no active token the method returns without calling it, so
        // callers must not depend on getting a reply.
        try {
            XDLogger.i("updateThirdPlatformToken check facebook token.");
            if (AccessToken.isCurrentAccessTokenActive()) {
                XDLogger.i("updateThirdPlatformToken start refresh facebook token.");
                // The refresh runs asynchronously, and its outcome arrives through the two
                // overrides below, each of which forwards to callback only if callback is
                // non-null.
                AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback() {
                    @Override
                    public void OnTokenRefreshed(@P_2 AccessToken token) {
                        XDLogger.i("refresh Facebook accessToken OnTokenRefreshed.");
                        if (callback != null) {
                            callback.onCallback(true, null);
                        }
                    }

                    @Override
                    public void OnTokenRefreshFailed(@P_2 FacebookException exception) {
                        // A failure always reports code -1 and uses the same text for message and
                        // detail; a null exception is described instead of dereferenced.
                        String error = "refresh Facebook accessToken error, " + (exception == null ? "exception is null" : exception.getMessage());
                        XDLogger.e(error);
                        if (callback != null) {
                            callback.onCallback(false, new XDGError(-1, error, error));
                        }
                    }
                });
            }
        } catch (final Throwable e) {
            XDLogger.w("refreshFBToken error: " + e.getMessage());
            if (callback != null) {
                // A thrown error also reports code -1, with the raw exception message as the
                // detail.
                callback.onCallback(false, new XDGError(-1, "refreshFBToken error: " + e.getMessage(), e.getMessage()));
            }
        }
    }

    /**
     * Updates the server-stored facebook authData with the SDK's current token only when both name
     * the same user id but the tokens differ. The fetch and the save run without waiting for a
     * result, and their outcomes are only logged.
     */
    private static void syncTDSUserData() {
        try {
            final LCObject obj = TDSUser.getCurrentUser();
            // With no TDSUser session there is no record to sync.
            if (obj == null) {
                return;
            }

            // The fetch runs on the io scheduler and its result is delivered on the Android main
            // thread, so onNext below runs there.
            obj.fetchInBackground().subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<LCObject>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(LCObject lcObject) {

                            if (lcObject instanceof TDSUser) {
                                TDSUser thisUser = (TDSUser) lcObject;

                                // authData is read from the freshly fetched server data, and
                                // anything other than a Map at authData or authData.facebook ends
                                // the sync silently.
                                Object authData = thisUser.getServerData().get("authData");
                                if (authData instanceof Map) {
                                    Object facebookData = ((Map<?, ?>) authData).get("facebook");
                                    if (facebookData instanceof Map) {
                                        try {
                                            // A non-String value under access_token or uid throws
                                            // ClassCastException, which the catch below logs.
                                            Map<String, Object> _facebookData = (Map<String, Object>) facebookData;

                                            String bmobToken = (String) _facebookData.get("access_token");
                                            String bmobUid = (String) _facebookData.get("uid");

                                            // A null or empty map (no current SDK token, or a
                                            // token with neither field set) leaves nothing to
                                            // compare, so the sync stops.
                                            Map<String, String> cloudTokenData = getFBTokenValueMap();

                                            if (cloudTokenData == null || cloudTokenData.isEmpty()) {
                                                return;
                                            }

                                            String cloudFbUserId = cloudTokenData.get("userID");
                                            String cloudFbAccessToken = cloudTokenData.get("access_token");
                                            // Example: a server uid "42" with token "a" and an SDK
                                            // userID "42" with token "b" leads to an update; equal
                                            // tokens or a different user id leave the record as it
                                            // is.
                                            if (TextUtils.equals(cloudFbUserId, bmobUid) && !TextUtils.equals(bmobToken, cloudFbAccessToken)) {//本地token和bmob token不同，token失效了，token对应的用户id相同，需要更新token
                                                // The fetched map itself is changed, which keeps its
                                                // other facebook fields, and is then submitted as
                                                // the new facebook authData.
                                                _facebookData.put("access_token", cloudFbAccessToken);

                                                // This uses the same threading as the fetch, and the
                                                // saved user is logged only when debug logging is
                                                // on.
                                                thisUser.associateWithAuthData(_facebookData, "facebook")
                                                        .subscribeOn(Schedulers.io())
                                                        .observeOn(AndroidSchedulers.mainThread())
                                                        .subscribe(new Observer<LCUser>() {
                                                            @Override
                                                            public void onSubscribe(Disposable d) {

                                                            }

                                                            @Override
                                                            public void onNext(LCUser user) {
                                                                if (EnvHelper.isLogDebuggable()) {
                                                                    XDLogger.i("saveInBackground accept: " + user.toString());
                                                                }
                                                            }

                                                            @Override
                                                            public void onError(Throwable e) {
                                                                XDLogger.e("saveInBackground error: " + e.getMessage());
                                                            }

                                                            @Override
                                                            public void onComplete() {

                                                            }
                                                        });
                                            }
                                        } catch (Exception e) {
                                            XDLogger.w("syncTDSUserData error: " + e.getMessage());
                                        }

                                    }
                                }

                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            XDLogger.e("fetchInBackground error: " + e.getMessage());
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } catch (Throwable e) {
            // This catches errors thrown while setting up the fetch, such as from getCurrentUser;
            // errors during the fetch itself go to onError above.
            XDLogger.e("syncTDSUserData error: " + e.getMessage());
        }
    }

    /**
     * 获取Facebook token信息
     */
    public static Map<String, String> getFBTokenValueMap() {
        // Returns null when there is no current token or the SDK throws. Otherwise it returns a
        // map whose access_token and userID entries are each added only when non-empty, so the map
        // can be empty.
        Map<String, String> result = null;
        try {
            AccessToken _token = AccessToken.getCurrentAccessToken();
            if (_token != null) {
                result = new HashMap<>();

                String accessToken = _token.getToken();
                if (!TextUtils.isEmpty(accessToken)) {
                    result.put("access_token", accessToken);
                }

                String userId = _token.getUserId();
                if (!TextUtils.isEmpty(userId)) {
                    result.put("userID", userId);
                }
            }
        } catch (final Throwable e) {
            XDLogger.w("getFBToken error: " + e.getMessage());
        }

        return result;
    }

    /**
     * 检查指定类型的user token是否有效
     */
    public static boolean isTokenActiveWithType(LoginEntryType loginEntryType) {
        // Each supported type has its own check. A type without a branch, or a check that throws,
        // falls through to the final warning and returns true.
        if (loginEntryType == LoginEntryType.TAP_TAP) {
            try {
                final com.taptap.sdk.AccessToken currentAccessToken = com.taptap.sdk.AccessToken.getCurrentAccessToken();
                if (currentAccessToken == null || TextUtils.isEmpty(currentAccessToken.access_token)) {
                    return false;
                } else {
                    // 只检查access_token是否存在，不检查是否有效
                    return true;
                }

            } catch (final Throwable e) {
                XDLogger.e("check TapTap token active error:" + e.getMessage());
            }
        } else if (loginEntryType == LoginEntryType.FACEBOOK) {
            try {
                return AccessToken.isCurrentAccessTokenActive();
            } catch (final Throwable e) {
                XDLogger.e("check facebook token active error:" + e.getMessage());
            }
        } else if (loginEntryType == LoginEntryType.TWITTER) {
            try {
                // Twitter is checked through the isTwitterTokenActive method of the XDThirdLogin
                // service. A null or non-Boolean result throws on the cast or unboxing and, like
                // any error here, ends in the default true below.
                return (Boolean) IscServiceManager
                        .service("XDThirdLogin")
                        .method("isTwitterTokenActive")
                        .call();
            } catch (final Throwable e) {
                XDLogger.e("check Twitter token active error:" + e.getMessage());
            }
        }
        // This message names the type even when a supported check threw above, and the answer is
        // true in both cases.
        XDLogger.w(loginEntryType.getName() + " type is unsupported to check currently on Native SDK, default is true");
        return true;
    }


}
