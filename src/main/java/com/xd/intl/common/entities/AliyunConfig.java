package com.xd.intl.common.entities;

import com.google.gson.annotations.SerializedName;

/**
 * Aliyun配置
 */
public class AliyunConfig {

    /**
     * Aliyun一键登录 Android 认证 Token
     */
    @SerializedName("phone_auth_token_android")
    public String phoneAuthTokenAndroid;
}
