/*
 * Gson-mapped QQ settings holding the app id from app_id.
 */
package com.xd.intl.common.entities;

import com.google.gson.annotations.SerializedName;

/***
 * QQ
 */
public class QQConfig {
    @SerializedName("app_id")
    public String appId;

}
