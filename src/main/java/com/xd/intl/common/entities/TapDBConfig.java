package com.xd.intl.common.entities;

import com.google.gson.annotations.SerializedName;

/**
 * TD-DB配置
 */
public class TapDBConfig {

    /**
     * TapDB 通道
     */
    @SerializedName("channel")
    public String channel;

    /**
     * TapDB 游戏版本号
     */
    @SerializedName("game_version")
    public String gameVersion;

    /**
     * TapDB 是否开启
     */
    @SerializedName("enable")
    public boolean enable;
}
