/*
 * Exposes push setup under the IscService name XDPush and picks the provider by region. The CN
 * region goes to AliPushSDKHelper. For any other region, init only creates a notification channel
 * and registerPush returns the FCM token as a Single.
 */
package com.xd.sdk.push.isc

import android.content.Context
import com.xd.sdk.common.data.model.InitParams
import com.xd.intl.common.utils.XDConfigManager
import com.xd.sdk.core.isc.IscMethod
import com.xd.sdk.core.isc.IscService
import com.xd.sdk.core.utils.NotificationUtility
import com.xd.sdk.push.cn.utils.AliPushSDKHelper
import com.xd.sdk.push.global.utils.FcmHelper
import io.reactivex.Single

@IscService("XDPush")
object IscPushService {

    private const val XD_CHANNEL_NAME = "Push Notifications"

    @JvmStatic
    @IscMethod("init")
    fun init(context: Context, initParams: InitParams) {
            // Any exception from either branch is caught and discarded, so init never throws.
            runCatching {
                if (XDConfigManager.getInstance().isRegionTypeCN()) {
                    AliPushSDKHelper.init(context.applicationContext)
                } else {
                    val channelName = XDConfigManager.getInstance()
                        .getXdConfig()?.pushConfig?.channelName?.takeIf { it.isNotEmpty() }
                        ?: XD_CHANNEL_NAME

                    NotificationUtility.createNotificationChannelAboveOreo(
                        context,
                        channelName
                    )
                }
            }
    }

    @JvmStatic
    @IscMethod("registerPush")
    fun registerPush(context: Context): Single<String> {
        // Only exceptions thrown while building the Single fall back to an empty token. Errors
        // that the returned Single emits later still reach the subscriber.
        return runCatching {
            if (XDConfigManager.getInstance().isRegionTypeCN()) {
                AliPushSDKHelper.registerPush(context.applicationContext)
            } else {
                FcmHelper.getFcmToken()
            }
        }.getOrElse { Single.just("") }
    }
}
