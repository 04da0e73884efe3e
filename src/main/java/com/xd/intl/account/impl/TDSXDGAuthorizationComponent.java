/*
 * Exposes a single enum instance that forwards sign-in token storage calls to one lazily created
 * AuthorizationPreferenceImpl, and hands out AuthorizationTask objects bound to an Activity or a
 * Fragment.
 */
package com.xd.intl.account.impl;

import android.app.Activity;
import android.app.Fragment;

import com.xd.intl.account.base.AuthorizationTask;
import com.xd.intl.account.base.IAuthorizationLanguage;
import com.xd.sdk.account.entity.SignInToken;
import com.xd.intl.account.model.AuthorizationPreferenceImpl;
import com.xd.intl.account.model.IAuthorizationPreference;
import com.xd.intl.common.entities.LoginEntryType;

/**
 * Authorization component. It stores the sign-in tokens of the login entries and creates
 * authorization tasks.
 */
public enum TDSXDGAuthorizationComponent implements IAuthorizationPreference, IAuthorizationLanguage {

    /**
     * Single instance
     */
    INSTANCE;

    /**
     * Built on the first token call through getAuthorizationPreferenceImpl and shared by every
     * later call.
     */
    private IAuthorizationPreference mPreference;

    TDSXDGAuthorizationComponent() {
    }

    private IAuthorizationPreference getAuthorizationPreferenceImpl() {
        if (mPreference == null) {
            mPreference = new AuthorizationPreferenceImpl();
        }
        return mPreference;
    }

    @Override
    public void setLanguage(int language) {

    }

    @Override
    public void clearToken() {
        getAuthorizationPreferenceImpl().clearToken();
    }

    @Override
    public void clearToken(LoginEntryType entryName) {
        getAuthorizationPreferenceImpl().clearToken(entryName);
    }

    @Override
    public SignInToken getToken(int entry) {
        return getAuthorizationPreferenceImpl().getToken(entry);
    }

    @Override
    public void saveToken(LoginEntryType entryName, SignInToken token) {
        getAuthorizationPreferenceImpl().saveToken(entryName, token);
    }

    @Override
    public SignInToken getCurrentThirdToken() {
        return getAuthorizationPreferenceImpl().getCurrentThirdToken();
    }

    @Override
    public void clearCurrentThirdToken() {
        getAuthorizationPreferenceImpl().clearCurrentThirdToken();
    }

    /**
     * Each call returns a new AuthorizationTask; this component keeps no reference to it, so the
     * caller owns the task.
     */
    public AuthorizationTask with(Activity activity) {
        return new AuthorizationTask(activity);
    }

    /**
     * Fragment variant of the method above; it takes the platform android.app.Fragment rather than
     * an AndroidX one.
     */
    public AuthorizationTask with(Fragment fragment) {
        return new AuthorizationTask(fragment);
    }
}
