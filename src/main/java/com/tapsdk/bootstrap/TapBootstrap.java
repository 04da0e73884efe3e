/*
 * Static entry point that forwards initialization, TapTap login and the preferred-language setting
 * to one shared ITapBootstrap instance, created when the class loads.
 */
package com.tapsdk.bootstrap;

import android.app.Activity;

import com.tapsdk.bootstrap.account.TDSUser;
import com.tds.common.entities.TapConfig;
import com.tds.common.localize.TapLanguage;

public class TapBootstrap {

    private final static ITapBootstrap bootStrapImpl = new TapBootstrapImpl();

    public static void init(Activity activity, TapConfig tapConfig) {
        bootStrapImpl.init(activity, tapConfig);
    }

    public static void loginWithTapTap(Activity launchActivity, Callback<TDSUser> promise, String... permissions) {
        // The result arrives through the callback, and permissions are passed on unchanged.
        bootStrapImpl.loginWithTapTap(launchActivity, promise, permissions);
    }

    @Deprecated
    public static void setPreferredLanguage(int langType) {
        // The int and TapLanguage overloads both delegate to setPreferLang.
        bootStrapImpl.setPreferLang(langType);
    }

    public static void setPreferredLanguage(TapLanguage langType) {
        bootStrapImpl.setPreferLang(langType);
    }
}
