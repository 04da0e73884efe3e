/*
 * Gson-mapped TapSDK settings: client id and token, server URL, permission list, and a nested
 * TapDBConfig parsed from the db_config object.
 */
package com.xd.intl.common.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * TapSdk 配置
 */
public class TapSdkConfig {

    @SerializedName("client_id")
    public String clientId;

    @SerializedName("client_token")
    public String clientToken;

    @SerializedName("server_url")
    public String serverUrl;

    @SerializedName("permissions")
    public List<String> permissionList;

    @SerializedName("db_config")
    public TapDBConfig tapDBConfig;
}
