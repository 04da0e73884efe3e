/*
 * Keeps the device tdid in a BehaviorSubject that initialize fills from the ThemisLite callback,
 * or fails outright outside CN regions. getTdid waits for the first value within the configured
 * timeout, while getCurrentTdid reads the latest value without waiting.
 */
package com.xd.intl.common.utils

import com.taptap.sdk.themis.lite.ThemisLite
import com.taptap.sdk.themis.lite.ThemisLiteCallback
import com.xd.intl.common.base.XDGError
import com.xd.sdk.core.utils.EnvHelper
import io.reactivex.Single
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit

object ThemisLiteManager {

    /**
     * Replays its latest value to late subscribers; after an error it stays terminated and ignores
     * further values.
     */
    private val _tdidSubject = BehaviorSubject.create<String>()

    const val DEFAULT_TDID_KEY = "device_id4"
    const val IGNORE_KEY = "be_ignore"
    const val DEFAULT_TIME_OUT = 5000L

    fun getCurrentTdid():String? {
        return _tdidSubject.value
    }

    fun getTdid(): Single<String> {
        // Errors with TimeoutException if no tdid arrives in time, or with the subject's own error
        // if it has failed.
        return _tdidSubject.firstOrError().timeout(XDConfigManager.getInstance().getThemisTimeout(), TimeUnit.MILLISECONDS)
    }

    fun initialize() {
        if (!XDConfigManager.getInstance().isRegionTypeCN()) {
            XDLogger.i("ThemisLiteManager initialize: ThemisLite is disabled for non-CN regions")
            // Terminal: every later getTdid fails with code 60001, and getCurrentTdid returns
            // null.
            _tdidSubject.onError(XDGError(60001, "ThemisLite is disabled for non-CN regions"))
            return
        }
        ThemisLite.InitThemis_v3(
            XDConfigManager.getInstance().getXDClientId(),
            object : ThemisLiteCallback {
                override fun tdidCallback(tdid: String?) {
                    if (EnvHelper.isLogDebuggable()) {
                        XDLogger.d("ThemisLiteManager tdidCallback: $tdid")
                    }
                    // A null tdid becomes an empty string, because Rx subjects reject null values.
                    _tdidSubject.onNext(tdid ?: "")
                }

                override fun gidDataCallback(gidData: String?) {

                }

            },
            "",
            XDConfigManager.getInstance().getThemisTimeout(),
        )
    }

}
