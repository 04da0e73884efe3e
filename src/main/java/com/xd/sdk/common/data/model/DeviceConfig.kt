package com.xd.sdk.common.data.model

/**
 * 设备配置
 */
data class DeviceConfig(
    /**
     * 是否接受推送
     */
    val enabled: Boolean? = null,

    /**
     * 接受日间推送
     */
    val enabledDaytime: Boolean? = null,

    /**
     * 接受夜间推送
     */
    val enabledNighttime: Boolean? = null,

    /**
     * 推送类型
     */
    val pushType: String? = null,

    /**
     * 推送ID
     */
    val pushId: String? = null,
)
