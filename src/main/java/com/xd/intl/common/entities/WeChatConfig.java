package com.xd.intl.common.entities;

import com.google.gson.annotations.SerializedName;

/**
 * WeChat 配置
 */
public class WeChatConfig {


    /**
     * 微信 AppId
     */
    @SerializedName("app_id")
    public String appId;

}
