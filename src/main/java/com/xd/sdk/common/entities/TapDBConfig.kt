/*
 * Gson-mapped TapDB settings, where @SerializedName binds snake_case keys. deviceLoginProperties
 * sits in the class body, so it stays out of equals, hashCode and copy.
 */
package com.xd.sdk.common.entities

import com.google.gson.annotations.SerializedName

import org.json.JSONObject

data class TapDBConfig(
    /**
     * 是否启用 TapDBSDK
     */
    val enable: Boolean,

    /**
     * 渠道号
     */
    val channel: String?,

    /**
     * 游戏版本号
     */
    @SerializedName("game_version")
    val gameVersion: String?,

    /**
     * 是否上报角色相关事件
     */
    @SerializedName("track_on_role_id")
    val trackOnRoleId: Boolean
) {
    /**
     * 全局设备相关属性
     */
    var deviceLoginProperties: JSONObject? = null
}
