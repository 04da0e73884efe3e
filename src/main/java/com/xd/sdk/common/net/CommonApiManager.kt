/*
 * Forwards a device preferences update to the common service of the shared Api instance and
 * returns its Single unchanged, so callers choose schedulers and subscribe.
 */
package com.xd.sdk.common.net

import com.xd.sdk.common.data.model.DevicePreferencesConfig
import io.reactivex.Single

/**
 * 通用API管理类
 *
 * 提供设备偏好设置相关的网络请求
 */
object CommonApiManager {
    fun updateDevicePreferences(devicePreferencesConfig: DevicePreferencesConfig): Single<Unit> {
        return Api.getInstance()
            .commonApiService
            .updateDevicePreferences(devicePreferencesConfig)
    }
}
