package com.xd.intl.common.model;

import com.xd.sdk.common.bean.XDAccessToken;
import com.xd.sdk.common.bean.XDGUser;

/**
 * 存储登录相关的数据
 */
public interface IAccountPreference {

    /**
     * 清空存储的XDAccessToken
     */
    void clearToken();

    /**
     * 获取当前的XDAccessToken
     */
    XDAccessToken getCurrentAccessToken();

    /**
     * 获取当前的user
     */
    XDGUser getCurrentXDUser();

    /**
     * 存储accessToken
     */
    void saveAccessToken(XDAccessToken accessToken);

    /**
     * 存储user
     */
    void saveXDUser(XDGUser user);
}
