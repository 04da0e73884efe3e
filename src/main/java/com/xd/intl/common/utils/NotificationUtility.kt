/*
 * Sets up one high-importance notification channel with a fixed id on Android O and later,
 * enabling red lights, badges, private lock-screen visibility, a fixed vibration pattern and Do
 * Not Disturb bypass before handing it to NotificationManagerCompat.
 */
package com.xd.intl.common.utils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.os.Build
import androidx.core.app.NotificationManagerCompat

object NotificationUtility {
    /**
     * Every call builds its channel with this same id.
     */
    const val XD_CHANNEL_ID = "xd_general_notifications"

    fun createNotificationChannelAboveOreo(context: Context, channelName: String) {
        // Below API 26 nothing happens, since NotificationChannel is not available there.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val notifyMgr = NotificationManagerCompat.from(context)
            val channel = NotificationChannel(XD_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH)

            // 指示用户是否应该使用指示灯中断
            channel.enableLights(true)
            channel.lightColor = Color.RED

            // 设置是否应显示此频道的通知圆点的标志，或者它是否显示在启动器叠加层中
            channel.setShowBadge(true)

            // 通知是否显示在锁定屏幕上
            channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            channel.vibrationPattern = longArrayOf(100, 200, 300, 400, 500, 600)


            channel.setBypassDnd(true)
            notifyMgr.createNotificationChannel(channel)
        }
    }
}
