/*
 * Gson-mapped Google settings read from upper-case JSON keys: app id, Android client id, API key
 * and whether Google sign-in is enabled.
 */
package com.xd.intl.common.entities;

import com.google.gson.annotations.SerializedName;

/**
 * Google 配置
 */
public class GoogleConfig {

    /**
     * Google一键登录AppID
     */
    @SerializedName("GOOGLE_APP_ID")
    public boolean googleAppId;

    @SerializedName("CLIENT_ID_FOR_ANDROID")
    public String googleClientId;

    @SerializedName("API_KEY")
    public String apiKey;

    /**
     * 是否启用 Google 登录
     */
    @SerializedName("IS_SIGNIN_ENABLED")
    public boolean isSignInEnabled;
}
