package com.xd.sdk.common.data.model

/**
 * 设备配置项
 */
data class DevicePreferencesConfig(
    /**
     * 请直接填 PUSH
     */
    val type: String = "PUSH",

    /**
     * 设备配置
     */
    val config: DeviceConfig,
)
