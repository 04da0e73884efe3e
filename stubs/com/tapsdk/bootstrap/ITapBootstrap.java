package com.tapsdk.bootstrap;

import android.app.Activity;

import com.tapsdk.bootstrap.account.TDSUser;
import com.tds.common.entities.TapConfig;
import com.tds.common.localize.TapLanguage;

/** Stand-in for the maker's SDK 3 start-up interface behind the tree's TapBootstrap facade. */
public interface ITapBootstrap {
    void init(Activity activity, TapConfig tapConfig);

    void loginWithTapTap(Activity activity, Callback<TDSUser> callback, String... permissions);

    void setPreferLang(int langType);

    void setPreferLang(TapLanguage langType);
}
