package com.xd.intl.common.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Facebook配置
 */
public class FacebookConfig {

    /** Facebook登录 AppID */
    @SerializedName("app_id")
    public String appId;

    /** Facebook登录 Client Token */
    @SerializedName("client_token")
    public String clientToken;

    /**
     * Facebook登录 Permission
     */
    @SerializedName("permissions")
    public List<String> permissionList;
}
