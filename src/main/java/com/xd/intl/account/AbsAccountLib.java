/*
 * Abstract account API that XDGAccount forwards every call to; getInstance hands back
 * XDAccountCore's instance, so the concrete behavior lives there. The methods cover init,
 * user-status callbacks, token checks, logout, cancellation, login, user lookup, the user center,
 * and per-type login and binding.
 */
package com.xd.intl.account;

import android.app.Activity;

import com.xd.sdk.account.entity.LoginEntriesConfig;
import com.xd.sdk.common.bean.XDGUser;
import com.xd.intl.common.callback.Callback;
import com.xd.intl.common.callback.XDGBindResultCallback;
import com.xd.intl.common.callback.XDGUserStatusChangeCallback;
import com.xd.intl.common.entities.LoginEntryType;

abstract class AbsAccountLib {

    /**
     * Typed as the abstract class, so callers depend only on these methods rather than on
     * XDAccountCore itself.
     */
    public static AbsAccountLib getInstance() {
        return XDAccountCore.getInstance();
    }

    public abstract void init(Activity activity);

    public abstract XDGUserStatusChangeCallback getUserStatusChangeCallback();

    public abstract void addUserStatusChangeCallback(
        XDGUserStatusChangeCallback callback);

    public abstract boolean isTokenActiveWithType(LoginEntryType entry);

    public abstract void logout();

    public abstract void accountCancellation();

    public abstract void login(LoginEntriesConfig config,
        Callback<XDGUser> callback);

    public abstract void getUser(final Callback<XDGUser> callback);

    public abstract void openUserCenter();

    public abstract void bindByType(LoginEntryType entry,
        XDGBindResultCallback callback);

    public abstract void loginByType(LoginEntryType entry,
        Callback<XDGUser> callback);

}
