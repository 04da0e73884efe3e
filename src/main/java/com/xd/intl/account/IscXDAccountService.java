/*
 * Exposes part of XDGAccount as the ISC service named XDAccount, so other modules can reach it by
 * string name through the ISC service lookup instead of by direct reference. Each method is a
 * one-line static pass-through registered under an IscMethod name equal to its Java name.
 * isTokenActiveWithType, bindByType and accountCancellation are not registered in this service.
 */
package com.xd.intl.account;

import android.app.Activity;

import com.tds.common.annotation.Keep;
import com.tds.common.isc.IscMethod;
import com.tds.common.isc.IscService;
import com.xd.sdk.account.entity.LoginEntriesConfig;
import com.xd.sdk.common.bean.XDGUser;
import com.xd.intl.common.callback.Callback;
import com.xd.intl.common.callback.XDGUserStatusChangeCallback;
import com.xd.intl.common.entities.LoginEntryType;

@Keep
@IscService("XDAccount")
public class IscXDAccountService {

    /**
     * The string in each IscMethod is the lookup key callers use; renaming the Java method alone
     * leaves it unchanged, but changing the string breaks lookups by the old name.
     */
    @IscMethod("init")
    public static void init(Activity activity) {
        XDGAccount.init(activity);
    }

    @IscMethod("getUserStatusChangeCallback")
    public static XDGUserStatusChangeCallback getUserStatusChangeCallback() {
        return XDGAccount.getUserStatusChangeCallback();
    }

    @IscMethod("addUserStatusChangeCallback")
    public static void addUserStatusChangeCallback(XDGUserStatusChangeCallback callback) {
        XDGAccount.addUserStatusChangeCallback(callback);
    }

    @IscMethod("logout")
    public static void logout() {
        XDGAccount.logout();
    }

    @IscMethod("login")
    public static void login(LoginEntriesConfig config, Callback<XDGUser> callback) {
        XDGAccount.login(config, callback);
    }

    @IscMethod("getUser")
    public static void getUser(Callback<XDGUser> callback) {
        XDGAccount.getUser(callback);
    }

    @IscMethod("openUserCenter")
    public static void openUserCenter() {
        XDGAccount.openUserCenter();
    }

    @IscMethod("loginByType")
    public static void loginByType(LoginEntryType entry, Callback<XDGUser> callback) {
        XDGAccount.loginByType(entry, callback);
    }

}
