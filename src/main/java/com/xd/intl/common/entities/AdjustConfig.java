package com.xd.intl.common.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * AdjustConfig
 */
public class AdjustConfig {

    /** Adjust->AppToken */
    @SerializedName("app_token")
    public String appToken;

    /** Adjust->事件配置 */
    @SerializedName("events")
    public List<AdjustEvent> adjustEventList;
}
