package com.tapsdk.bootstrap;

import android.app.Activity;
import android.util.Log;

import com.taptap.sdk.AccessToken;
import com.taptap.sdk.AccountGlobalError;
import com.taptap.sdk.TapLoginHelper;
import com.tapsdk.bootstrap.account.TDSUser;
import com.tds.common.entities.TapConfig;
import com.tds.common.localize.LocalizeManager;
import com.tds.common.localize.TapLanguage;

/**
 * Stand-in for the maker's SDK 3 start-up: init logs the settings; a login goes through the login
 * stand-in (TapLoginHelper) and answers with the signed-in account as a TDSUser.
 */
class TapBootstrapImpl implements ITapBootstrap {
    /**
     * This stub only logs the client id and region, unlike the SDK's TapBootstrap.init, which
     * configures its services from the TapConfig.
     */
    @Override
    public void init(Activity activity, TapConfig tapConfig) {
        Log.i("TapBootstrap", "init clientId=" + tapConfig.clientId + " region=" + tapConfig.regionType);
    }

    @Override
    public void loginWithTapTap(Activity activity, Callback<TDSUser> callback, String... permissions) {
        TapLoginHelper.registerLoginCallback(new TapLoginHelper.TapLoginResultCallback() {
            @Override
            public void onLoginSuccess(AccessToken token) {
                TapLoginHelper.unregisterLoginCallback();
                callback.onSuccess(new TDSUser(token));
            }

            @Override
            public void onLoginCancel() {
                TapLoginHelper.unregisterLoginCallback();
                callback.onFail(new AccountGlobalError("login canceled"));
            }

            @Override
            public void onLoginError(AccountGlobalError error) {
                TapLoginHelper.unregisterLoginCallback();
                callback.onFail(error);
            }
        });
        TapLoginHelper.startTapLogin(activity, permissions);
    }

    /** The code is the language's place in TapLanguage. */
    @Override
    public void setPreferLang(int langType) {
        setPreferLang(TapLanguage.values()[langType]);
    }

    @Override
    public void setPreferLang(TapLanguage langType) {
        LocalizeManager.changeGameSelectedLanguage(langType);
    }
}
