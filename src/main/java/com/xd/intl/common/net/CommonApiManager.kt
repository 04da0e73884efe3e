/*
 * Forwards a device preference update to the shared API service and returns its Single unchanged.
 */
package com.xd.intl.common.net

import com.xd.sdk.common.data.model.DevicePreferencesConfig
import com.xd.sdk.common.net.Api
import io.reactivex.Single

object CommonApiManager {

    fun updateDevicePreferences(devicePreferencesConfig: DevicePreferencesConfig): Single<Unit> {
        return Api.getInstance().getCommonApiService().updateDevicePreferences(devicePreferencesConfig)
    }

}
