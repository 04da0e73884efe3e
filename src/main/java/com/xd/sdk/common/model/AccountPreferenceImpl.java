/*
 * Stores the current access token and user as Gson JSON strings in one SP store and reads them
 * back with Gson on request. Construction first migrates an older cached user record in place,
 * then opens the same store for later calls. clearToken empties the whole store, so it removes the
 * user as well as the token.
 */
package com.xd.sdk.common.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.xd.sdk.common.bean.XDAccessToken;
import com.xd.sdk.common.bean.XDGUser;
import com.xd.intl.common.entities.LoginEntryType;
import com.xd.intl.common.model.IAccountPreference;
import com.xd.sdk.core.log.XDLogger;
import com.xd.sdk.core.utils.SP;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountPreferenceImpl implements IAccountPreference {
    private static final String TDS_ACCOUNT_PREFERENCE = "TDS_ACCOUNT_PREFERENCE";
    private static final String ACCESS_TOKEN = "TDS_ACCESS_TOKEN";
    private static final String TDS_USER = "TDS_USER";

    private SP mAccountPreference;

    public AccountPreferenceImpl() {
        // Migration runs before the store is used, so getCurrentXDUser sees the rewritten record.
        fixOldVersionSPCache();
        mAccountPreference = SP.getSP(TDS_ACCOUNT_PREFERENCE);
    }

    private void fixOldVersionSPCache() {
        SP accountPreference = SP.getSP(TDS_ACCOUNT_PREFERENCE);
        if (accountPreference != null) {
            String json = accountPreference.getString(TDS_USER, null);
            if (!TextUtils.isEmpty(json)) {
                try {
                    JSONObject jsonObject = new JSONObject(json);

                    // A record with sub but neither nickName nor avatar is treated as the legacy
                    // format: its loginType is remapped and sub is dropped. Any other record with
                    // loginType has the value copied unchanged into localDefineLoginType. Example:
                    // {sub, loginType: 3} becomes {localDefineLoginType: GOOGLE's type}.
                    boolean hasSub = jsonObject.has("sub");
                    boolean hasNickName = jsonObject.has("nickName");
                    boolean hasAvatar = jsonObject.has("avatar");
                    if (hasSub && !hasNickName && !hasAvatar) {
                        int loginType = jsonObject.optInt("loginType", -1);
                        // optInt gives -1 when loginType is missing or not numeric. Here a -1
                        // leaves loginType in place, while the else branch below removes it either
                        // way.
                        if (loginType != -1) {
                            // 旧版本登录类型数值和 LoginEntryType 类型值不相同，需重新映射
                            jsonObject.put("localDefineLoginType", match1xVersionLoginType(loginType));
                            jsonObject.remove("loginType");
                        }
                        jsonObject.remove("sub");
                    } else if (jsonObject.has("loginType")) {
                        int loginType = jsonObject.optInt("loginType", -1);
                        if (loginType != -1) {
                            jsonObject.put("localDefineLoginType", loginType);
                        }
                        jsonObject.remove("loginType");
                    }
                    // The record is written back even when neither branch changed it, and a second
                    // run leaves an already migrated record's content unchanged.
                    accountPreference.putString(TDS_USER, jsonObject.toString());
                } catch (JSONException e) {
                    XDLogger.e("fixOldVersionSPCache json error: " + e.getMessage());
                } catch (Exception e) {
                    XDLogger.e("fixOldVersionSPCache error: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Old codes 1 to 7 map in order to TAP_TAP, APPLE, GOOGLE, FACEBOOK, LINE, TWITTER and GUEST.
     * Any other value, such as 0 or 8, becomes DEFAULT.
     */
    private int match1xVersionLoginType(int loginType) {
        switch (loginType) {
            case 1:
                loginType = LoginEntryType.TAP_TAP.getType();
                break;
            case 2:
                loginType = LoginEntryType.APPLE.getType();
                break;
            case 3:
                loginType = LoginEntryType.GOOGLE.getType();
                break;
            case 4:
                loginType = LoginEntryType.FACEBOOK.getType();
                break;
            case 5:
                loginType = LoginEntryType.LINE.getType();
                break;
            case 6:
                loginType = LoginEntryType.TWITTER.getType();
                break;
            case 7:
                loginType = LoginEntryType.GUEST.getType();
                break;
            default:
                loginType = LoginEntryType.DEFAULT.getType();
                break;
        }
        return loginType;
    }

    @Override
    public void clearToken() {
        mAccountPreference.clear();
    }

    @Override
    public XDAccessToken getCurrentAccessToken() {
        String json = mAccountPreference.getString(ACCESS_TOKEN, null);
        // Gson returns null for a null string, so a store with no token yields null rather than an
        // exception.
        return new Gson().fromJson(json, XDAccessToken.class);
    }

    @Override
    public XDGUser getCurrentXDUser() {
        String json = mAccountPreference.getString(TDS_USER, null);
        return new Gson().fromJson(json, XDGUser.class);
    }

    @Override
    public void saveAccessToken(XDAccessToken xdAccessToken) {
        mAccountPreference.putString(ACCESS_TOKEN, new Gson().toJson(xdAccessToken));
    }

    @Override
    public void saveXDUser(XDGUser xdUser) {
        mAccountPreference.putString(TDS_USER, new Gson().toJson(xdUser));
    }
}
