/*
 * Declares the TapTap-facing operations the SDK calls through one abstraction: initialization and
 * language, login and logout, sharing, event and role tracking, device id lookup, anti-addiction
 * and payment limits. Asynchronous results arrive in three forms: RxJava Single for tdid and
 * payment checks, a Kotlin Result function for starting anti-addiction, and callback interfaces
 * for login and anti-addiction events.
 */
package com.xd.sdk.taptap.wrapper;

import android.app.Activity;
import android.content.Context;

import com.xd.sdk.taptap.wrapper.model.Config;
import com.xd.sdk.taptap.wrapper.model.LanguageWrapper;
import com.xd.sdk.taptap.wrapper.model.LoginOptions;
import com.xd.sdk.taptap.wrapper.model.ShareOptions;
import com.xd.sdk.taptap.wrapper.model.ShareResultCode;

import io.reactivex.Single;

import kotlin.Result;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONException;
import org.json.JSONObject;

public interface ITapSdkFeature {
    void init(Activity activity, Config config);

    void setupLanguage(LanguageWrapper languageWrapper);

    void login(Activity activity, String[] scopes, LoginOptions options, LoginCallbackWrapper callback);

    void logout();

    boolean isTokenActive();

    boolean isWebLogin(Activity activity);

    void clearWebAuthCookie(Context context);

    ShareResultCode share(Activity activity, ShareOptions shareOptions);

    void trackEvent(String eventName, JSONObject data);

    void trackUserId(String uid, JSONObject data);

    /**
     * Declared to throw JSONException, so callers must handle failures when building the role
     * data.
     */
    void trackRole(String uid, String roleId, int roleLevel, String roleName) throws JSONException;

    boolean isTapTapInstalled(Activity activity);

    String getCurrentTdid();

    /**
     * The timeout is given in milliseconds, while getCurrentTdid returns a value synchronously.
     */
    Single<String> fetchTdid(long timeoutMillis);

    String getTapDBDeviceId(Context context);

    void registerAntiAddictionCallback(AntiAddictionCallback callback);


    void startAntiAddiction(Activity activity, String userId, Function1<? super Result<Boolean>, Unit> onResult);

    void exitAntiAddiction();

    /**
     * The amount is in cents, as the parameter name states.
     */
    Single<Boolean> checkPaymentLimit(Activity activity, int amountInCent);
}
