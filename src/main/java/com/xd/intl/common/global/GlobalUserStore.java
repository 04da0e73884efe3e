/*
 * Enum singleton holding the signed-in user and access token in memory. Reads load each value
 * lazily from the account preference on first use, and saves update the memory copy and then write
 * through to it. logout drops both cached values and calls clearToken, so the next read goes back
 * to the preference.
 */
package com.xd.intl.common.global;

import com.xd.sdk.common.bean.XDAccessToken;
import com.xd.sdk.common.bean.XDGUser;
import com.xd.intl.common.model.AccountPreferenceImpl;
import com.xd.intl.common.model.IAccountPreference;

/**
 * 用户数据、accessToken相关数据管理
 */
public enum GlobalUserStore implements IAccountPreference {
    INSTANCE;
    private XDGUser currentUser;
    private XDAccessToken currentAccessToken;
    private IAccountPreference mAccountPreference;

    /**
     * Optional before use: getAccountPreferenceImpl creates the same implementation lazily if init
     * was never called.
     */
    public void init() {
        mAccountPreference = new AccountPreferenceImpl();
    }

    @Override
    public void clearToken() {
        getAccountPreferenceImpl().clearToken();
    }

    @Override
    public XDAccessToken getCurrentAccessToken() {
        // A null result is not cached, so each later call asks the preference again until a token
        // exists.
        if (currentAccessToken == null)
            currentAccessToken = getAccountPreferenceImpl().getCurrentAccessToken();
        return currentAccessToken;
    }

    @Override
    public XDGUser getCurrentXDUser() {
        if (currentUser == null)
            currentUser = getAccountPreferenceImpl().getCurrentXDUser();
        return currentUser;
    }

    private IAccountPreference getAccountPreferenceImpl() {
        if (mAccountPreference == null) {
            mAccountPreference = new AccountPreferenceImpl();
        }
        return mAccountPreference;
    }

    @Override
    public void saveAccessToken(XDAccessToken currentAccessToken) {
        this.currentAccessToken = currentAccessToken;
        getAccountPreferenceImpl().saveAccessToken(this.currentAccessToken);
    }

    @Override
    public void saveXDUser(XDGUser currentUser) {
        this.currentUser = currentUser;
        getAccountPreferenceImpl().saveXDUser(this.currentUser);
    }

    public void logout() {
        currentUser = null;
        currentAccessToken = null;
        clearToken();
    }


}
