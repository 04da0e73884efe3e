/*
 * Keeps a device-to-server clock offset in milliseconds: updateServerTime stores it at most once
 * per 60 s of device time, and getCalibrationTime adds it to the device clock; one shared instance
 * is created lazily.
 */
package com.xd.sdk.common.utils

import kotlin.math.abs

class ServerTimeManager {
    // 上次写入 offset 的时间戳
    private var lastUpdateTime: Long = 0L

    // 与服务器的时间偏移量：serverTimeStamp - localTimeStamp
    @Volatile
    private var timeOffset: Long = 0L

    /**
     * 接收服务器时间戳进行校准
     * @param serverTime 服务器返回的毫秒级时间戳
     */
    fun updateServerTime(serverTime: Long) {
        val localCurrentTime = System.currentTimeMillis()
        // Non-positive server times are ignored; lastUpdateTime starts at 0, so the first valid
        // call always writes.
        if (serverTime > 0 && abs(localCurrentTime - lastUpdateTime) > UPDATE_DURATION) {
            // 计算偏移量： 服务器时间 - 本地时间
            // 后续计算时，真实时间 = 本地时间 + 偏移量
            this.timeOffset = serverTime - localCurrentTime
            this.lastUpdateTime = localCurrentTime
        }
    }

    /**
     * 获取校准后的当前时间戳
     * @return 尽可能接近服务器时间的毫秒级时间戳
     */
    fun getCalibrationTime(): Long {
        return System.currentTimeMillis() + timeOffset
    }

    companion object {
        private const val UPDATE_DURATION = 60 * 1000

        val instance: ServerTimeManager by lazy { ServerTimeManager() }
    }
}
