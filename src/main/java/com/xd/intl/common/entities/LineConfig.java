package com.xd.intl.common.entities;

import com.google.gson.annotations.SerializedName;

/**
 * Line配置
 */
public class LineConfig {

    /**
     * Line登录AppId
     */
    @SerializedName("channel_id")
    public String channelId;
}
