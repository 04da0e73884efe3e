/*
 * Keeps the signed-in user's access token and user record as Gson JSON strings in one SP store. On
 * construction it first rewrites a user record saved in an older layout, then opens the store.
 * Reads return null when nothing is stored, because Gson turns a null string into a null object.
 * Token and user live in the same store, so clearing it removes both.
 */
package com.xd.intl.common.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.xd.sdk.common.bean.XDAccessToken;
import com.xd.sdk.common.bean.XDGUser;
import com.xd.intl.common.entities.LoginEntryType;
import com.xd.sdk.core.utils.SP;
import com.xd.intl.common.utils.TDSLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountPreferenceImpl implements IAccountPreference {

    private static final String ACCESS_TOKEN = "TDS_ACCESS_TOKEN";
    private static final String TDS_USER = "TDS_USER";
    /**
     * Name of the single SP store that holds both the token and the user entries.
     */
    private static final String TDS_ACCOUNT_PREFERENCE = "TDS_ACCOUNT_PREFERENCE";

    private SP mAccountPreference;

    public AccountPreferenceImpl() {
        // The migration runs before the store is opened for normal use, so the first
        // getCurrentXDUser call already sees the new field names.
        fixOldVersionSPCache();
        mAccountPreference = SP.getSP(TDS_ACCOUNT_PREFERENCE);
    }

    /**
     * 清空存储的AccessToken
     */
    @Override
    public void clearToken() {
        // Clears the whole store, so the saved user is removed along with the token.
        mAccountPreference.clear();
    }

    /**
     * 获取当前的AccessToken
     */
    @Override
    public XDAccessToken getCurrentAccessToken() {
        return new Gson().fromJson(mAccountPreference.getString(ACCESS_TOKEN, null), XDAccessToken.class);
    }

    /**
     * 获取当前的user
     */
    @Override
    public XDGUser getCurrentXDUser() {
        return new Gson().fromJson(mAccountPreference.getString(TDS_USER, null), XDGUser.class);
    }

    /**
     * 存储accessToken
     */
    @Override
    public void saveAccessToken(XDAccessToken accessToken) {
        // Passing null writes the JSON text "null", which getCurrentAccessToken reads back as
        // null.
        mAccountPreference.putString(ACCESS_TOKEN, new Gson().toJson(accessToken));
    }

    /**
     * 存储user
     */
    @Override
    public void saveXDUser(XDGUser XDUser) {
        mAccountPreference.putString(TDS_USER, new Gson().toJson(XDUser));
    }

    /**
     * Rewrites the stored user JSON in place. A record with "sub" but neither "nickName" nor
     * "avatar" is treated as the 1.x layout: its loginType is remapped through
     * match1xVersionLoginType into localDefineLoginType, and sub is dropped. Any other record has
     * loginType copied unchanged into localDefineLoginType and removed. Example:
     * {"sub":"a","loginType":3} becomes {"localDefineLoginType": GOOGLE's type}. A migrated record
     * has neither key left, so later runs write it back unchanged.
     */
    private void fixOldVersionSPCache() {
        //新老版本SP缓存同名但不兼容
        SP accountSP = SP.getSP(TDS_ACCOUNT_PREFERENCE);
        if(accountSP != null) {
            String userCache = accountSP.getString(TDS_USER, null);
            if(!TextUtils.isEmpty(userCache)) {
                try {
                    JSONObject userCacheJson = new JSONObject(userCache);
                    boolean hasSub = userCacheJson.has("sub");
                    boolean hasNickName = userCacheJson.has("nickName");
                    boolean hasAvatar = userCacheJson.has("avatar");
                    if(hasSub && !hasNickName && !hasAvatar) {//满足1.x版本结构
                        int loginType = userCacheJson.optInt("loginType",-1);
                        // optInt yields -1 when loginType is missing or not numeric, and then no
                        // localDefineLoginType is written.
                        if(loginType != -1) {
                            userCacheJson.put("localDefineLoginType", match1xVersionLoginType(loginType));
                            userCacheJson.remove("loginType");
                        }
                        userCacheJson.remove("sub");
                    } else {
                        if(userCacheJson.has("loginType")) {
                            int loginType = userCacheJson.optInt("loginType",-1);
                            if(loginType != -1) {
                                userCacheJson.put("localDefineLoginType", loginType);
                            }
                            userCacheJson.remove("loginType");
                        }
                    }

                    // This write only happens when parsing succeeded; on any exception the stored
                    // string is left as it was.
                    accountSP.putString(TDS_USER, userCacheJson.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    TDSLogger.e("fixOldVersionSPCache error: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Maps a 1.x login code to the current LoginEntryType value: 1 to 7 map in the order below,
     * and anything else maps to DEFAULT. For example, 5 becomes LINE's type.
     */
    private int match1xVersionLoginType(int value) {
        LoginEntryType type;
        switch (value) {
            case 1:
                type = LoginEntryType.TAP_TAP;
                break;
            case 2:
                type = LoginEntryType.APPLE;
                break;
            case 3:
                type = LoginEntryType.GOOGLE;
                break;
            case 4:
                type = LoginEntryType.FACEBOOK;
                break;
            case 5:
                type = LoginEntryType.LINE;
                break;
            case 6:
                type = LoginEntryType.TWITTER;
                break;
            case 7:
                type = LoginEntryType.GUEST;
                break;
            default:
                type = LoginEntryType.DEFAULT;
                break;
        }
        return type.getType();
    }
}
