package com.xd.intl.common.entities;

import com.google.gson.annotations.SerializedName;

/**
 * Twitter配置
 */
public class TwitterConfig {

    /**
     * Twitter登录Consumer Key
     */
    @SerializedName("consumer_key")
    public String consumerKey;

    /**
     * Twitter登录Consumer Secret
     */
    @SerializedName("consumer_secret")
    public String consumerSecret;
}
