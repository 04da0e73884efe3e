/*
 * Implements the bridge account service by forwarding each call to XDGAccount,
 * ThirdPartyTokenManager or AccountApiManager and turning their results into JSON strings for the
 * engine callback. Login-type names from the engine are mapped to LoginEntryType through
 * LoginEntriesHelper. The user results of getUser, login and loginByType all pass through
 * constructorUserForBridge, so they share one JSON shape. Operations that open screens use
 * LifeUtil's top Activity as their host, and methods given an empty type string return without
 * calling their callback.
 */
package com.xd.intl.account.unitybridge;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.xd.sdk.account.XDGAccount;
import com.xd.sdk.account.entity.LoginEntriesConfig;
import com.xd.sdk.account.entity.TapSessionToken;
import com.xd.sdk.account.utils.AccountApiManager;
import com.xd.sdk.account.utils.LoginEntriesHelper;
import com.xd.sdk.account.utils.ThirdPartyTokenManager;
import com.xd.intl.common.base.NetRespObserver;
import com.xd.intl.common.base.XDGError;
import com.xd.sdk.common.bean.XDGUser;
import com.xd.intl.common.callback.Callback;
import com.xd.intl.common.callback.OnNetReqResultListener;
import com.xd.intl.common.callback.XDGBindResultCallback;
import com.xd.sdk.common.callback.XDGUserStatusChangeCallback;
import com.xd.intl.common.entities.LoginEntryType;
import com.xd.sdk.core.utils.EnvHelper;
import com.xd.sdk.core.utils.GsonUtils;
import com.xd.sdk.core.utils.LifeUtil;
import com.xd.sdk.enginebridge.IBridgeCallback;
import com.xd.intl.common.utils.TDSLogger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

public class XDGLoginServiceImpl implements XDGLoginService{

    /**
     * Log tag taken from the interface name, not from this class.
     */
    private static final String TAG = XDGLoginService.class.getSimpleName();


    /**
     * Builds a map with a user key and an error key, where each key appears only when its argument
     * is non-null; a successful lookup with no error yields only the user key. A non-null user
     * must carry an access token, since its getters are called without a check.
     */
    private String constructorUserForBridge(XDGUser user, XDGError error) {
        Map<String, Object> result = new HashMap<>(2);
        if (user != null) {
            Map<String, Object> userMap = new HashMap<>(4);
            userMap.put("userId", user.getId());
            userMap.put("name", user.getName());
            userMap.put("loginType", user.getLoginTypeEntryName());
            // Absent bound accounts become an empty list, so the engine receives an array in
            // either case.
            List<?> boundAccounts =
                    user.getBoundAccounts() == null ? new ArrayList<>() : user.getBoundAccounts();
            userMap.put("nickName", user.getNickName());
            userMap.put("avatar", user.getAvatar());
            userMap.put("boundAccounts", boundAccounts);

            Map<String, String> tokenMap = new HashMap<>(5);
            tokenMap.put("kid", user.getAccessToken().getKid());
            tokenMap.put("accessToken", user.getAccessToken().getKid());
            tokenMap.put("tokenType", user.getAccessToken().getTokenType());
            tokenMap.put("macKey", user.getAccessToken().getMacKey());
            tokenMap.put("macAlgorithm", user.getAccessToken().getMacAlgorithm());
            userMap.put("token", tokenMap);
            result.put("user", userMap);
        }

        // The error uses the keys code, error_msg and extra_data, unlike the errorMsg key used by
        // the bind and token replies in this class.
        if (error != null) {
            Map<String, Object> errorMap = new HashMap<>();
            errorMap.put("code", error.getCode());
            errorMap.put("error_msg", error.getMessage());
            errorMap.put("extra_data", error.getErrorDataMap());
            result.put("error", errorMap);
        }

        return GsonUtils.obj2Json(result);
    }

    @Override
    public void accountCancellation() {
        // Opens the deletion screen on the top Activity; no result is sent back to the engine.
        XDGAccount.openAccountDeletion(LifeUtil.getTopActivity());
    }

    @Override
    public void addUserStatusChangeCallback(final IBridgeCallback callback) {
        Log.i(TAG, "addUserStatusChangeCallback");
        XDGAccount.addUserStatusChangeCallback(new XDGUserStatusChangeCallback() {
            @Override
            public void userStatusChange(int status, String message) {
                // Each status change is sent as a JSON object with the status under code and the
                // text under message.
                Map<String, Object> map = new HashMap<>();
                map.put("code", status);
                map.put("message", message);
                callback.onResult(GsonUtils.obj2Json(map));
            }
        });
    }
    @Override
    public void bindByType(String loginEntryType, final IBridgeCallback callback) {

        if(!TextUtils.isEmpty(loginEntryType)){
            XDGAccount.bindByType(LifeUtil.getTopActivity(), LoginEntriesHelper.getLoginEntryTypeByName(loginEntryType), new XDGBindResultCallback() {
                @Override
                public void onBindResult(boolean success, XDGError error) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("success", success);
                    // An error object is added only for a failure that comes with an error; a
                    // failure with a null error sends just success false.
                    if (!success && error != null) {
                        Map<String, Object> errorMap = new HashMap<>(2);
                        errorMap.put("code", error.getCode());
                        errorMap.put("errorMsg", error.getDetailDebugMsg());
                        map.put("error", errorMap);
                    }
                    callback.onResult(GsonUtils.obj2Json(map));
                }
            });
        }

    }

    @Override
    public void getFacebookToken(IBridgeCallback callback) {
        Map<String, ?> stringStringMap = ThirdPartyTokenManager.INSTANCE.getFBTokenValueMap();
        // Replies at once from stored state; when no token map is available, the error code is the
        // string -1 rather than the number used by the session-token reply.
        if (stringStringMap == null) {
            Map<String, String> errorMap = new HashMap<>(2);
            errorMap.put("code", "-1");
            errorMap.put("errorMsg", "error get facebook token.");
            stringStringMap = Collections.singletonMap("error", errorMap);
        }
        callback.onResult(GsonUtils.obj2Json(stringStringMap));
    }

    @Override
    public void getUser(final IBridgeCallback callback) {
        Log.i(TAG, "getUser");
        // The reply may carry a user, an error or both keys, depending on what XDGAccount reports.
        XDGAccount.getUser(new Callback<XDGUser>() {
            @Override
            public void onCallback(XDGUser user, XDGError error) {
                String json = constructorUserForBridge(user, error);
                callback.onResult(json);
            }
        });
    }

    @Override
    public void isTokenActiveWithType(String loginType, IBridgeCallback callback) {
        if(!TextUtils.isEmpty(loginType)){
            // Replies with a single success flag holding whether the token for that type is
            // active.
            callback.onResult(GsonUtils.obj2Json(Collections.singletonMap("success", ThirdPartyTokenManager.INSTANCE.isTokenActiveWithType(LoginEntriesHelper.getLoginEntryTypeByName(loginType)))));
        }
    }

    @Override
    public void login(String loginConfigStr, final IBridgeCallback callback) {
        Log.i(TAG, "login");

        // The raw configuration string is logged only when debug logging is enabled.
        if (EnvHelper.isLogDebuggable()) {
            TDSLogger.d("loginConfigName = " + loginConfigStr);
        }

        if (!TextUtils.isEmpty(loginConfigStr)) {
            // Names are comma-separated and trimmed, so "A, B" gives A and B. A string of only
            // commas such as "," splits into an empty array, so the length check skips the login
            // and no reply is sent.
            String[] loginConfigNameCollections = loginConfigStr.split(",");
            int length = loginConfigNameCollections.length;
            if (length > 0) {
                LoginEntriesConfig.Builder builder = new LoginEntriesConfig.Builder();
                for (String item : loginConfigNameCollections) {
                    LoginEntryType loginType = null;
                    // A name the helper cannot map, whether it throws or returns null, is skipped
                    // rather than failing the whole login.
                    try {
                        String trim = item.trim();
                        loginType = LoginEntriesHelper.getLoginEntryTypeByName(trim);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (loginType != null) {
                        builder.addLoginEntry(loginType);
                    }
                }
                // Login still runs if every name was skipped, with a configuration that has no
                // entries.
                XDGAccount.login(builder.build(), new Callback<XDGUser>() {
                    @Override
                    public void onCallback(XDGUser user, XDGError error) {
                        callback.onResult(constructorUserForBridge(user, error));
                    }
                });
            }
        }
    }

    @Override
    public void loginByType(String loginType, final IBridgeCallback callback) {
        if(!TextUtils.isEmpty(loginType)){
            // Logs in with a single entry type on the top Activity, replying in the same JSON
            // shape as getUser.
            XDGAccount.loginByType(LifeUtil.getTopActivity(), LoginEntriesHelper.getLoginEntryTypeByName(loginType), new Callback<XDGUser>() {
                @Override
                public void onCallback(XDGUser user, XDGError error) {
                    String json = constructorUserForBridge(user, error);
                    callback.onResult(json);
                }
            });
        }
    }

    @Override
    public void logout() {
        Log.i(TAG, "logout");
        XDGAccount.logout(LifeUtil.getTopActivity());

    }

    @Override
    public void showUserCenter() {
        Log.i(TAG, "showUserCenter");
        XDGAccount.openUserCenter(LifeUtil.getTopActivity());
    }

    @Override
    public void syncTDSAccount(final IBridgeCallback callback) {
        // Fetches the session token on an IO thread and delivers the reply on the main thread, so
        // the engine callback runs there.
        AccountApiManager.INSTANCE.getTapSessionToken().toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetRespObserver<>(new OnNetReqResultListener<TapSessionToken>() {
                    @Override
                    public void onFailure(int code, @NonNull XDGError error) {
                        // Network failures are reported with code -1, success false, and the error
                        // message and detail inside an error object.
                        Map<String, Object> errorMap = new HashMap<>(3);
                        errorMap.put("success", false);
                        errorMap.put("code", -1);
                        errorMap.put(
                                "errorMsg",
                                "fetch tap session token result error: " + error.getMessage() + ", detail: "
                                        + error.getDetailDebugMsg()
                        );
                        Map<String, Object> map = new HashMap<>(1);
                        map.put("error", errorMap);
                        callback.onResult(GsonUtils.obj2Json(map));
                    }

                    @Override
                    public void onSuccess(TapSessionToken obj) {
                        // A null result or empty token is treated as a failure in the same error
                        // shape, rather than passing an empty session token on.
                        if (obj == null || TextUtils.isEmpty(obj.sessionToken)) {
                            Map<String, Object> errorMap = new HashMap<>(3);
                            errorMap.put("success", false);
                            errorMap.put("code", -1);
                            errorMap.put(
                                    "errorMsg",
                                    "fetch tap session token result is empty: obj="
                                            + ((obj == null) ? "null" : (", v=" + obj.sessionToken))
                            );
                            Map<String, Object> map = new HashMap<>(1);
                            map.put("error", errorMap);
                            callback.onResult(GsonUtils.obj2Json(map));
                        } else {
                            // Success replies hold only the sessionToken key, with no success
                            // flag.
                            Map<String, Object> map = new HashMap<>(1);
                            map.put("sessionToken", obj.sessionToken);
                            callback.onResult(GsonUtils.obj2Json(map));
                        }
                    }
                }));
    }

    @Override
    public void updateThirdPlatformTokenWithCallback(final IBridgeCallback callback) {
        ThirdPartyTokenManager.INSTANCE.updateThirdPlatformTokenWithCallback(error -> {
                // A null error means the refresh succeeded; the reply then has success true and no
                // error object.
                Boolean success = error == null;
                Map<String, Object> map = new HashMap<>();
                map.put("success", success);
                if (!success && error != null) {
                    Map<String, Object> errorMap = new HashMap<>(2);
                    errorMap.put("code", error.getCode());
                    errorMap.put("errorMsg", error.getDetailDebugMsg());
                    map.put("error", errorMap);
                }
                callback.onResult(GsonUtils.obj2Json(map));
                // The lambda returns Unit because the token manager's callback is a Kotlin
                // function type.
                return Unit.INSTANCE;
        });
    }
}
