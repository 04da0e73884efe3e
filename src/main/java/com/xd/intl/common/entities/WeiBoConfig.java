package com.xd.intl.common.entities;

import com.google.gson.annotations.SerializedName;

/**
 * 微博配置
 */
public class WeiBoConfig {

    /**
     * 微博登录AppID
     */
    @SerializedName("app_id")
    public String appId;

}
