/*
 * Gson-mapped pair of an Adjust event name and its token.
 */
package com.xd.intl.common.entities;

import com.google.gson.annotations.SerializedName;

/**
 * Adjust事件配置
 */
public class AdjustEvent {

    @SerializedName("event_name")
    public String eventName;

    @SerializedName("token")
    public String token;

}
