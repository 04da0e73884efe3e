/*
 * Gson-mapped TapTap settings whose db_config key nests a TapDBConfig parsed by the same rules.
 */
package com.xd.sdk.common.entities

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable, so code reading a parsed config must handle absent keys.
 */
data class TapSdkConfig(
    /**
     * TapTap clientId.
     */
    @SerializedName("client_id")
    val clientId: String?,

    /**
     * TapTap clientToken.
     */
    @SerializedName("client_token")
    val clientToken: String?,

    /**
     * TapTap 游戏服务器地址。
     */
    @SerializedName("server_url")
    val serverUrl: String?,

    /**
     * TapTap 游戏权限列表。
     */
    @SerializedName("permissions")
    val permissionList: List<String>?,

    /**
     * TapTap DB数据统计相关配置。
     */
    @SerializedName("db_config")
    val tapDBConfig: TapDBConfig?
)
