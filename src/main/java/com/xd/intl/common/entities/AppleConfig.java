package com.xd.intl.common.entities;

import com.google.gson.annotations.SerializedName;

/**
 * Apple配置
 */
public class AppleConfig {

    /**
     * Apple登录 Service ID
     */
    @SerializedName("service_id")
    public String serviceId;
}
