package com.xd.intl.common.entities;

import com.google.gson.annotations.SerializedName;

/**
 * TapTap配置
 */
public class TapTapConfig {

    /**
     * TapTap登录Client ID
     */
    @SerializedName("client_id")
    public String clientId;
}
