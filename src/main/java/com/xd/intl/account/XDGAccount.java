/*
 * Public static facade of the account module: each method fetches the instance from
 * AbsAccountLib.getInstance and forwards its arguments unchanged, returning the result where there
 * is one. It keeps no state of its own, so any ordering rule between calls, and all validation of
 * arguments, lives in the implementation behind getInstance rather than here.
 */
package com.xd.intl.account;

import android.app.Activity;

import com.xd.sdk.account.entity.LoginEntriesConfig;
import com.xd.sdk.common.bean.XDGUser;
import com.xd.intl.common.callback.Callback;
import com.xd.intl.common.callback.XDGBindResultCallback;
import com.xd.intl.common.callback.XDGUserStatusChangeCallback;
import com.xd.intl.common.entities.LoginEntryType;

public class XDGAccount {

    /**
     * Nothing here checks the activity; it reaches the account implementation exactly as given,
     * including null.
     */
    public static void init(final Activity activity) {
        AbsAccountLib.getInstance().init(activity);
    }

    public static XDGUserStatusChangeCallback getUserStatusChangeCallback() {
        return AbsAccountLib.getInstance().getUserStatusChangeCallback();
    }

    public static void addUserStatusChangeCallback(
        XDGUserStatusChangeCallback callback) {
        AbsAccountLib.getInstance().addUserStatusChangeCallback(callback);
    }

    /**
     * Returns whatever the implementation reports for that entry type; this facade adds no
     * caching, so each call asks again.
     */
    public static boolean isTokenActiveWithType(LoginEntryType entry) {
        return AbsAccountLib.getInstance().isTokenActiveWithType(entry);
    }

    public static void logout() {
        AbsAccountLib.getInstance().logout();
    }

    /**
     * login
     *
     * @param callback callback
     */
    public static void login(LoginEntriesConfig config,
        Callback<XDGUser> callback) {
        // The result arrives through the callback rather than a return value, as with getUser and
        // loginByType here, and with bindByType through its bind-result callback.
        AbsAccountLib.getInstance().login(config, callback);
    }

    /**
     * 获取用户信息
     */
    public static void getUser(final Callback<XDGUser> callback) {
        AbsAccountLib.getInstance().getUser(callback);
    }

    /**
     * open user center after sign in
     */
    public static void openUserCenter() {
        AbsAccountLib.getInstance().openUserCenter();
    }

    /**
     * distribution login
     */
    public static void loginByType(LoginEntryType entry, Callback<XDGUser> callback) {
        AbsAccountLib.getInstance().loginByType(entry, callback);
    }

    /**
     * distribution bind entry type
     */
    public static void bindByType(LoginEntryType entry, XDGBindResultCallback callback) {
        AbsAccountLib.getInstance().bindByType(entry, callback);
    }

    /**
     * account cancellation
     */
    public static void accountCancellation() {
        AbsAccountLib.getInstance().accountCancellation();
    }
}
