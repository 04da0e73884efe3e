/*
 * Registers one high-importance channel under a fixed ID on Android 8.0 and later, where channels
 * exist; earlier versions skip it.
 */
package com.xd.sdk.core.utils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.os.Build

import androidx.core.app.NotificationManagerCompat

object NotificationUtility {
    /**
     * Notifications must name this ID to land in the channel created below.
     */
    const val XD_CHANNEL_ID = "xd_general_notifications"

    fun createNotificationChannelAboveOreo(context: Context, channelName: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = NotificationManagerCompat.from(context)
            val notificationChannel = NotificationChannel(
                XD_CHANNEL_ID,
                channelName,
                NotificationManager.IMPORTANCE_HIGH,
            ).apply {
                enableLights(true)
                lightColor = Color.RED
                setShowBadge(true)
                lockscreenVisibility = Notification.VISIBILITY_PRIVATE
                vibrationPattern = longArrayOf(100, 200, 300, 400, 500, 600)
                setBypassDnd(true)
            }
            // Re-creating an existing channel ID only updates its name and description; the
            // lights, vibration and other settings above apply only the first time.
            notificationManager.createNotificationChannel(notificationChannel)
        }
    }
}
