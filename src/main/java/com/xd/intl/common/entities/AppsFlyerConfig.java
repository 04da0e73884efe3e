package com.xd.intl.common.entities;

import com.google.gson.annotations.SerializedName;

/**
 * AppsFlyer配置
 */
public class AppsFlyerConfig {

    /** AppsFlyer->DevKey */
    @SerializedName(value = "dev_key_android", alternate = "dev_key")
    public String devKey;

    /** AppsFlyer->App ID */
    @SerializedName("app_id")
    public String appId;
}
